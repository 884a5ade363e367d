package lanlevan.musicvideo.tubemusic;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

/**
 * Shows the page of the extra "url" in a WebView, titled with the extra "title".
 */
public class TubeMusicShowUrlActivity extends TubeMusicFragmentActivity {
    @BindView(R.id.progressBar1)
    ProgressBar mProgressBar;
    @BindView(R.id.webview)
    WebView mWebViewShowPage;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_show_url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpActionBar(-1, true);
        setActionBarTitleText(getIntent().getStringExtra("title"));
        // Links open inside the page; the bar hides once it has loaded.
        mWebViewShowPage.setWebViewClient(new WebViewClient());
        mWebViewShowPage.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                mProgressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        mWebViewShowPage.loadUrl(getIntent().getStringExtra("url"));
    }
}
