package web.body;

import java.lang.reflect.Type;

import async.DataSource;

import future.ResultFuture;

/**
 * A generic interface that can parse the body of a response.
 * @param <T> The type of the response
 */
public interface BodyParser<T> {
    /**
     * A function that parses the body of a response,
     * and returns a future with the parsed result.
     * @param response the source the body is read from
     */
    public ResultFuture<T> parse(DataSource response);

    /**
     * The type of the body
     */
    public Type getType();
    
    /**
     * Describe the body
     */
    public String describe();
}
