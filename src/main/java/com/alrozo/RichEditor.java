package com.alrozo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * HTML editor: a contenteditable page in a WebView. Formatting buttons run document.execCommand
 * on it, and every input sends the page's HTML back through a JavaScript interface, so getHtml()
 * answers at once from the kept copy. Text, placeholder and height set before the page has loaded
 * are applied when it finishes loading.
 */
public class RichEditor extends WebView {

    private static final String PAGE = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<style>#editor{outline:none}#editor:empty:before{content:attr(placeholder);color:#9E9E9E}</style></head>"
            + "<body><div id=\"editor\" contenteditable=\"true\"></div><script>"
            + "var editor=document.getElementById('editor');"
            + "editor.addEventListener('input',function(){RichEditorBridge.onInput(editor.innerHTML);});"
            + "</script></body></html>";

    private volatile String html = "";
    private String placeholder = "";
    private int editorHeight;
    private boolean loaded;

    public RichEditor(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "RichEditorBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loaded = true;
                applyHtml();
                applyPlaceholder();
                applyHeight();
            }
        });
        loadDataWithBaseURL(null, PAGE, "text/html", "utf-8", null);
    }

    /** Called by the page on each input; runs on the WebView's JavaScript thread. */
    private class Bridge {
        @JavascriptInterface
        public void onInput(String value) {
            html = value == null ? "" : value;
        }
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String value) {
        html = value == null ? "" : value;
        applyHtml();
    }

    public void setPlaceholder(String value) {
        placeholder = value == null ? "" : value;
        applyPlaceholder();
    }

    /** Minimum height of the editing area, in CSS pixels. */
    public void setEditorHeight(int px) {
        editorHeight = px;
        applyHeight();
    }

    public void undo() { command("undo"); }
    public void redo() { command("redo"); }
    public void setBold() { command("bold"); }
    public void setItalic() { command("italic"); }
    public void setUnderline() { command("underline"); }
    public void setStrikeThrough() { command("strikeThrough"); }
    public void setAlignLeft() { command("justifyLeft"); }
    public void setAlignCenter() { command("justifyCenter"); }
    public void setAlignRight() { command("justifyRight"); }
    public void setIndent() { command("indent"); }
    public void setOutdent() { command("outdent"); }
    public void setBullets() { command("insertUnorderedList"); }
    public void setNumbers() { command("insertOrderedList"); }

    private void command(String name) {
        exec("document.execCommand('" + name + "',false,null);RichEditorBridge.onInput(editor.innerHTML);");
    }

    private void applyHtml() {
        exec("editor.innerHTML=" + JSONObject.quote(html) + ";");
    }

    private void applyPlaceholder() {
        exec("editor.setAttribute('placeholder'," + JSONObject.quote(placeholder) + ");");
    }

    private void applyHeight() {
        exec("editor.style.minHeight='" + editorHeight + "px';");
    }

    /** Scripts are run only once the page is there; before that the fields keep the state. */
    private void exec(String script) {
        if (loaded) {
            evaluateJavascript(script, null);
        }
    }
}
