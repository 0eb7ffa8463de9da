/*
 * Reads a response body as text: BufferBodyParser collects the bytes, then decode turns them into
 * a String.
 */
package web.body;

import java.lang.reflect.Type;
import java.nio.charset.Charset;

import async.BufferList;
import async.DataSource;

import future.ResultFuture;

public class StringBodyParser implements BodyParser<String> {
    Charset charset;
    private String decode(String charsetName, BufferList bb) throws Exception {
        // The charset field wins. Only when it is null is the response's charset name used, so a
        // name of UTF-8 gives Charset.forName("UTF-8").
        Charset charset = this.charset;
        if (charset == null) {
            if (charsetName != null)
                charset = Charset.forName(charsetName);
        }
        return bb.readString(charset);
    }

    @Override
    public ResultFuture<String> parse(DataSource response) {
        // The name is read before parsing starts and captured for the decode step.
        final String charsetName = response.getCharset();
        return new BufferBodyParser().parse(response)
        .then(bb -> decode(charsetName, bb));
    }

    @Override
    public Type getType() {
        return String.class;
    }

    @Override
    public String describe() {
        return null;
    }
}
