/*
 * Shows a fixed list of songs grouped by approximate tempo, each one a link. Taps on a link go to
 * the YouTube app when it is present, or to any viewer otherwise. The HTML is parsed into spans
 * and made clickable with a link movement method. Each plain URL span is then swapped for one
 * whose click calls openYouTube, which also closes the screen.
 */
package net.zenbezo.step

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class Music : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music)

        val musicText = findViewById<TextView>(R.id.music_list)

        // リンク付きの曲リスト
        musicText.text = Html.fromHtml(
        "🔴BPM 120 前後（早歩き・軽ジョグ）<br><br>\n" +
        "<a href=\"https://youtu.be/lkHlnWFnA0c\">AKB48「ヘビーローテーション」</a><br><br>\n" +
                "<a href=\"https://youtu.be/n69cLnXHas4\">SMAP「世界に一つだけの花」</a><br><br>\n" +
                "<a href=\"https://youtu.be/9aJVr5tTTWk\">米津玄師「ピースサイン」</a><br><br>\n" +
                "<a href=\"https://youtu.be/x8VYWazR5mE\">YOASOBI「夜に駆ける」</a><br><br>\n" +
                "<a href=\"https://youtu.be/OxnzZqisYTg\">B'z「ultra soul」</a><br><br>\n\n" +

                "🔴BPM 110 前後（テンポ良いウォーキング）<br><br>\n" +
                "<a href=\"https://youtu.be/EAgACSowE5k\">嵐「Love so sweet」</a><br><br>\n" +
                "<a href=\"https://youtu.be/hhDzDL9Y2Lo\">ゆず「夏色」</a><br><br>\n" +
                "<a href=\"https://youtu.be/viQPExRmxdk\">いきものがかり「じょいふる」</a><br><br>\n" +
                "<a href=\"https://youtu.be/AfjteCMzYUo\">Mr.Children「Tomorrow never knows」</a><br><br>\n" +
                "<a href=\"https://youtu.be/OdsXKE7jNOs\">DREAMS COME TRUE「決戦は金曜日」</a><br><br>\n\n" +

                "🔴BPM 100 前後（軽めのウォーク）<br><br>\n" +
                "<a href=\"https://youtu.be/0xSiBpUdW4E\">あいみょん「マリーゴールド」</a><br><br>\n" +
                "<a href=\"https://youtu.be/jhOVibLEDhA\">星野源「恋」</a><br><br>\n\n" +

                "🔴BPM 90 前後（ウォームアップ）<br><br>\n" +
                "<a href=\"https://youtu.be/qiUgB0S-1Dc\">Mr.Children「抱きしめたい」</a><br><br>\n" +
                " <a href=\"https://youtu.be/SX_ViT4Ra7k?list=RDSX_ViT4Ra7k\">米津玄師「Lemon」</a><br><br>\n" +
                "        <a href=\"https://youtu.be/Eze6-eHmtJg?list=RDEze6-eHmtJg\">スピッツ「チェリー」</a><br><br>\n" +
                "         <a href=\"https://youtu.be/78UwqbJnI18?list=RD78UwqbJnI18\">中島みゆき「糸」</a><br><br>\n" +
                "         <a href=\"https://youtu.be/o1sUaVJUeB0?list=RDo1sUaVJUeB0\">宇多田ヒカル「First Love」</a><br><br>\n",

            Html.FROM_HTML_MODE_LEGACY)

        // リンクをクリック可能にする
        musicText.movementMethod = LinkMovementMethod.getInstance()
        // Runs after the text and movement method are set, because it casts the displayed text to
        // Spannable and edits its spans in place.
        replaceUrlSpans(musicText)


        // 戻るボタン
        findViewById<Button>(R.id.btnBack2).setOnClickListener { finish() }
    }

    private fun replaceUrlSpans(textView: TextView) {
        // The spans array is fetched once before the loop, so removing and re-adding spans during
        // iteration does not change which spans are visited.
        val spannable = textView.text as Spannable
        // 文字の中に隠された全てのリンク（URLSpanという型）を探し出す
        val spans = spannable.getSpans(0, spannable.length, URLSpan::class.java)

        for (span in spans) {
            // 元のリンクがある場所、長さ、属性を覚えておく
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            // Start, end and flags are read before removal, because a removed span no longer
            // reports its position.
            val flags = spannable.getSpanFlags(span)
            val url = span.url
            // 元の普通のリンクを剥ぎ取る
            spannable.removeSpan(span)
            // クリックされたらYouTubeを開くリンク
            val newSpan = object : URLSpan(url) {
                override fun onClick(widget: View) {
                    openYouTube(url)
                }
            }
            // 動画を開く新しいリンクを同じ場所につける
            spannable.setSpan(newSpan, start, end, flags)
        }
    }

    /**
     * Each tap leaves this screen, since finish runs after either branch.
     */
    fun openYouTube(url: String) {
        // 最初にYouTubeアプリを直接指定して開こうとする
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Naming the package makes startActivity throw when that app is not installed, which sends
        // control to the catch branch.
        intent.setPackage("com.google.android.youtube") // YouTubeアプリに届けるための宛名

        // 新しいタスクとして開くフラグを付ける
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            // YouTubeアプリが入っていれば直接開く
            startActivity(intent)
        } catch (e: Exception) {
            // YouTubeアプリで開けなかった場合
            // アプリを指定せず、普通のリンクとして開く
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }

        // 曲リスト画面を閉じる
        finish()
    }
}
