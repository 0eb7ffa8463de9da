package web.body;

import java.lang.reflect.Type;
import java.nio.charset.Charset;

import async.BufferList;
import async.DataSource;

import future.ResultFuture;

public class StringBodyParser implements BodyParser<String> {
    Charset charset;
    private String decode(String contentType, BufferList bb) throws Exception {
        Charset charset = this.charset;
        if (charset == null) {
            if (contentType != null)
                charset = Charset.forName(contentType);
        }
        return bb.readString(charset);
    }

    @Override
    public ResultFuture<String> parse(DataSource response) {
        final String contentType = response.getCharset();
        return new BufferBodyParser().parse(response)
        .then(q -> decode(contentType, q));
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
