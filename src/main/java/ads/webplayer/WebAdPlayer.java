/*
 * Drives a web page in a WebView as an ad player: start loads the page, and when it finishes
 * loading, the partner and player settings are pushed into it as javascript: calls, followed by
 * any ad tags given to the constructor. Later ad data, mute changes and teardown reach the page
 * the same way, each as a javascript: URL that calls one page function. The page answers through
 * the object registered as Android, whose bridgeEvent hands each event to the PlayerHost on the
 * main thread.
 */
package ads.webplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ads.AdPlayerManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.brid.domain.AdTagVO;
import tv.brid.domain.Partner;
import tv.brid.domain.Player;

import ad.schedule.AdBreak;

import app.player.PlayerUtils;

import app.player2.PlayerHost;

public class WebAdPlayer extends AdPlayerManager {

    /**
     * Tags given to the constructor wait here until the page finishes loading, and the field is
     * set to null once they have been sent.
     */
    private ArrayList<AdTagVO> adTags;
    /**
     * Set to true only after the first finished page load that has a partner, and never reset in
     * this class, so isActive reports it from then on.
     */
    private boolean ready = false;
    private boolean muted = false;
    private Partner partner;
    private Player player;
    private AdBreak adBreak;
    private Context context;
    private WebView webView;
    private WebSettings webSettings;
    private PlayerHost bridgeHandler;
    private String adData="";

    public WebAdPlayer(WebView webView, Partner partner, Player player, PlayerHost bridgeHandler, AdBreak adBreak, ArrayList<AdTagVO> adTags) {

        this.partner = partner;
        this.player = player;
        this.adBreak = adBreak;
        this.adTags = adTags;
        this.bridgeHandler = bridgeHandler;

        this.webView = webView;
        context = webView.getContext();
        webSettings = webView.getSettings();
        // The javascript: calls below need scripts enabled, and dropping the gesture requirement
        // lets the page start ad video without a user tap.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Page scripts can reach this object's @JavascriptInterface methods, here bridgeEvent,
        // under the name Android.
        webView.addJavascriptInterface(this, "Android");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                // The WebView shows this blank 10 by 10 bitmap instead of its default poster
                // before a video starts.
                return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (!ready) {
                    // With no partner, nothing is sent and ready stays false, so the next finished
                    // load tries again.
                    if (WebAdPlayer.this.partner == null) return;

                    // The config's JSON text is inserted as a literal argument, so the page
                    // receives an object such as setPartnerConfig({...});.
                    String setPartnerJS = "javascript:setPartnerConfig(" + WebAdPlayer.this.partner.getJsonObject() + ");";
                    webView.loadUrl(setPartnerJS);

                    String setPlayerJS = "javascript:setPlayerConfig(" + WebAdPlayer.this.player.getJsonObject() + ");";
                    webView.loadUrl(setPlayerJS);

                    ready = true;

                    //if there is adTag waiting
                    if (WebAdPlayer.this.adTags != null && adBreak != null) {
                        playAds(WebAdPlayer.this.adTags, adBreak);
                        WebAdPlayer.this.adTags = null;
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Lower-casing lets schemes like HTTPS: match too. Such links open through
                // launchUrl, and returning true keeps the WebView from loading them, while any
                // other scheme loads inside the WebView.
                String url_lc = url.toLowerCase();
                if (url_lc.startsWith("http")) {
                    launchUrl(url);
                    return true;
                }
                return false;
            }
        });
    }

    //region OVERRIDES

    @Override
    public boolean isActive() {
        return ready;
    }

    @Override
    public void start() {
        loadWebPlayer();
    }

    @Override
    public void loadAd(String adData) {setAdData(adData);}

    @Override
    public void setMuted(Boolean muted) {
        setWebPlayerMuted(muted);
    }

    @Override
    public void setAdBreak(AdBreak adBreak) {this.adBreak = adBreak;}

    @Override
    public void pause() {

    }

    @Override
    public void configure(Player player, Partner partner) {
        setPlayer(player);
        setPartner(partner);
    }

    @Override
    public void release() {
        PlayerUtils.log(getClass(), "releaseAdPlayer");
        destroyAdPlayer();
    }

    //endregion

    void dispatchBridgeEvent(String str) {
        PlayerUtils.log(getClass(), "parseBridgeEvent", str);
        bridgeHandler.handleWebBridgeEvent(str);
    }

    private void launchUrl(String url) {
        // ACTION_VIEW lets the system choose an app that can show the link.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(url));
        context.startActivity(viewIntent);
    }

    //region PUBLIC METHODS

    //play the ad video in  WebView
    public void playAds(ArrayList<AdTagVO> allAdTags, AdBreak adBreak)   {
        PlayerUtils.log(getClass(), "playAd");
        // The tags go to the page as loadAd's data does: a JSON array of their ids and URLs.
        JSONArray tags = new JSONArray();
        // Two tags become an array of two objects, each with id and url. A tag whose values
        // JSONObject rejects is left out, and the loop goes on.
        for (AdTagVO tag : allAdTags) {
            try {
                tags.put(new JSONObject().put("id", tag.getId()).put("url", tag.getUrl()));
            } catch (JSONException e) {}
        }
        setAdData(tags.toString());
    }

    public void setAdData(String ad) {
        PlayerUtils.log(getClass(), "setAd");
        this.adData = ad;
        // The ad string is inserted without quotes, so it must already be a script expression such
        // as JSON text. adBreak must be set, because its config is read on every call.
        String vastAdUrl = "javascript:playAd(" + ad + "," + this.adBreak.getAdConfig() + ");";
        webView.loadUrl(vastAdUrl);
    }

    public void setPartner(Partner pc) {
        this.partner = pc;
    }

    public void setPlayer(Player pc) {
        this.player = pc;
    }

    @JavascriptInterface
    public void bridgeEvent(final String str) {
        PlayerUtils.log(getClass(), "bridgeEvent", str);
        // JavascriptInterface calls arrive on a WebView background thread, so the event is posted
        // to the main looper before it reaches the host.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                dispatchBridgeEvent(str);
            }
        });
    }

    public void destroyAdPlayer() {
        PlayerUtils.log(getClass(), "killAdPlayer");
        webView.loadUrl("javascript:destroyPlayer();");
    }

    /**
     * This load leads to onPageFinished, which pushes the configs and any waiting tags.
     */
    public void loadWebPlayer() {
        PlayerUtils.log(getClass(), "loadWebUrl");
        // The setting brid.webbridge.url replaces the page's address
        webView.loadUrl(System.getProperty("brid.webbridge.url", "https://services.adplayer.example/webbridge.html"));
    }

    public void setWebPlayerMuted(boolean muted) {
        PlayerUtils.log(getClass(), "muteWebPlayer");
        this.muted = muted;
        // For example, true yields javascript:setMuted(true);.
        String videoMuted = "javascript:setMuted(" + muted + ");";
        webView.loadUrl(videoMuted);
    }

    //endregion
}
