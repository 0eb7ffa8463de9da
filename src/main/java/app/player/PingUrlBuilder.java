/*
 * Builds the stats ping URL as one string. buildPingUrl appends a key=value pair for each
 * non-empty string argument in a fixed order and inserts the constant pairs b=o and the
 * pr/m/os/ap/apv tail. It then adds optional ad, event value, playlist and channel pairs, prints
 * the result and returns it. Nothing is sent, and the method keeps no state between calls.
 */
package app.player;

import tv.brid.domain.Channel;

public class PingUrlBuilder {

    public static Boolean disabled = false;
    public static final Boolean enabled = true;

    /**
     * Every String argument must be non-null, since isEmpty or length is called on each, and
     * values are appended as given, so only podIndex is URL-encoded. For example, partnerId "7",
     * event "v", all other strings empty, playlistId 0 and a null channel give the base followed
     * by "p=7&e=v&b=o&pr=p&m=1&os=a&ap=1&apv=1.1.62-media3".
     */
    public String buildPingUrl(String partnerId,
                               String ownerId,
                               String playerId,
                               String activeVideoId,
                               String event,
                               String playerSize,
                               String adType,
                               String podIndex,
                               String eventValue,
                               String adSource,
                               String device,
                               String inView,
                               String adIndex,
                               String podSize,
                               String drm,
                               String adOffset,
                               int playlistId,
                               Channel channel) throws Exception {
        // The setting brid.stats.url replaces the stats host, as for the network module
        String url = System.getProperty("brid.stats.url", "https://stats-dev.example/") + "ping.gif?";
        // Each optional pair ends with "&", so whatever comes next needs no leading separator;
        // pairs appear in statement order, so ow follows pid even though ownerId is the second
        // parameter.
        StringBuilder builder = new StringBuilder(url);
         if (!partnerId.isEmpty()) {
                builder.append("p=");
                builder.append(partnerId);
                builder.append("&");
        }
        if (!playerId.isEmpty()) {
                builder.append("pid=");
                builder.append(playerId);
                builder.append("&");
        }
        if (!ownerId.isEmpty()) {
                builder.append("ow=");
                builder.append(ownerId);
                builder.append("&");
        }

        if (!activeVideoId.isEmpty()) {
            builder.append("id=");
            builder.append(activeVideoId);
            builder.append("&");
        }

        if (!playerSize.isEmpty()) {
            builder.append("s=");
            builder.append(playerSize);
            builder.append("&");
        }

        if (!event.isEmpty()) {
            builder.append("e=");
            builder.append(event);
            builder.append("&");
        }

        if (!adSource.isEmpty()) {
            builder.append("pub=");
            builder.append(adSource);
            builder.append("&");
        }

        // Always present, between the pub pair and the dp pair, whichever arguments are empty.
        builder.append("b=o&");

            if (!device.isEmpty()) {
                builder.append("dp=");
                builder.append(device);
                builder.append("&");
        }
        if (!inView.isEmpty()) {
            builder.append("iv=");
            builder.append(inView);
            builder.append("&");
        }
            if (!podSize.isEmpty()) {
                builder.append("as=");
                builder.append(podSize);
                builder.append("&");
        }
            if (!adIndex.isEmpty()) {
                builder.append("pp=");
                builder.append(adIndex);
                builder.append("&");
        }

             if (!drm.isEmpty()) {
                 builder.append("v=");
                 builder.append(drm);
                 builder.append("&");
         }

             if (!adOffset.isEmpty()) {
                 builder.append("sc=");
                 builder.append(adOffset);
                 builder.append("&");
         }

        // The fixed tail closes this part of the query without a trailing "&", which is why every
        // pair added after it starts with "&".
        String fullUrl = builder.append("pr=p&m=1&os=a&ap=1&apv=1.1.62-media3").toString();

                if (adType.length() > 0) {
                    // The "at", "par" and "wp" pairs are sent only together, keyed on
                    // adType; an empty podIndex still yields "wp=" with no value. The value is
                    // encoded, so one with a query of its own stays inside wp.
                    fullUrl += "&at=" + adType + "&par=i&wp=" + PlayerUtils.urlEncode(podIndex);

                }

                if (eventValue.length() > 0) {
        // This can add a second "v" key after the one from the drm argument, so both may appear in a
        // single URL.
        fullUrl += "&v=" + eventValue;
    }

                  // Zero means no playlist, so plid is left out.
                  if (playlistId != 0) {
        fullUrl += "&plid=" + String.valueOf(playlistId);
    }

                  // A null channel leaves out ch; otherwise its id is appended through string
                  // conversion.
                  if (channel != null) {
        fullUrl += "&ch=" + channel.getId();
    }

        // Prints each URL to standard output before returning it.
        System.out.println("---------------------- " + fullUrl);

        return fullUrl;
    }


}
