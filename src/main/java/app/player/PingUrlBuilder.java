package app.player;

import tv.brid.domain.Channel;

public class PingUrlBuilder {

    public static Boolean disabled = false;
    public static final Boolean enabled = true;

    /**
     * Assembles the ping query from the given fields; a field that is an empty string is left out,
     * and a null one throws when checked.
     */
    public String buildPingUrl(String pingUrl,
                               String adType,
                               String playerId,
                               String activeVideoId,
                               String event,
                               String skipPosition,
                               String timePosition,
                               String adTagUrl,
                               String adId,
                               String params,
                               String p,
                               String iv,
                               String duration,
                               String auth,
                               String v,
                               String skipCount,
                               int plid,
                               Channel channel) throws Exception {
        // The setting brid.stats.url replaces the stats host, as for the network module
        String url = System.getProperty("brid.stats.url", "https://stats-dev.example/") + "ping.gif?";
        StringBuilder builder = new StringBuilder(url);
         // Each included pair ends with "&", so the fixed tail appended later always follows a
         // separator and needs none of its own.
         if (!pingUrl.isEmpty()) {
                builder.append("p=");
                builder.append(pingUrl);
                builder.append("&");
        }
        if (!playerId.isEmpty()) {
                builder.append("pid=");
                builder.append(playerId);
                builder.append("&");
        }
        if (!adType.isEmpty()) {
                builder.append("ow=");
                builder.append(adType);
                builder.append("&");
        }

        if (!activeVideoId.isEmpty()) {
            builder.append("id=");
            builder.append(activeVideoId);
            builder.append("&");
        }

        if (!skipPosition.isEmpty()) {
            builder.append("s=");
            builder.append(skipPosition);
            builder.append("&");
        }

        if (!event.isEmpty()) {
            builder.append("e=");
            builder.append(event);
            builder.append("&");
        }

        if (!params.isEmpty()) {
            builder.append("pub=");
            builder.append(params);
            builder.append("&");
        }

        // Always sent, between the optional pairs, so a URL with every optional field empty still
        // reads "...ping.gif?b=o&pr=p&...".
        builder.append("b=o&");

            if (!p.isEmpty()) {
                builder.append("dp=");
                builder.append(p);
                builder.append("&");
        }
        if (!iv.isEmpty()) {
            builder.append("iv=");
            builder.append(iv);
            builder.append("&");
        }
            if (!auth.isEmpty()) {
                builder.append("as=");
                builder.append(auth);
                builder.append("&");
        }
            if (!duration.isEmpty()) {
                builder.append("pp=");
                builder.append(duration);
                builder.append("&");
        }

             if (!v.isEmpty()) {
                 builder.append("v=");
                 builder.append(v);
                 builder.append("&");
         }

             if (!skipCount.isEmpty()) {
                 builder.append("sc=");
                 builder.append(skipCount);
                 builder.append("&");
         }

        // From here on the pairs are joined with a leading "&" instead of a trailing one, because
        // the base tail ends without a separator.
        String url_ = builder.append("pr=p&m=1&os=a&ap=1&apv=1.1.62-media3").toString();

                if (timePosition.length() > 0) {
                    // The "at", "par" and "wp" pairs are sent only together, keyed on
                    // timePosition; an empty adTagUrl still yields "wp=" with no value. The tag URL
                    // is encoded so its own query stays inside the wp value.
                    url_ += "&at=" + timePosition + "&par=i&wp=" + PlayerUtils.sanitizeUrl(adTagUrl);

                }

                if (adId.length() > 0) {
        // This can add a second "v" key after the one from the v argument, so both may appear in a
        // single URL.
        url_ += "&v=" + adId;
    }

                  // Zero means no plid, so a real id of 0 is never sent.
                  if (plid != 0) {
        url_ += "&plid=" + String.valueOf(plid);
    }

                  // A null channel leaves the "ch" pair out.
                  if (channel != null) {
        url_ += "&ch=" + channel.getId();
    }

        System.out.println("---------------------- " + url_);

        return url_;
    }


}
