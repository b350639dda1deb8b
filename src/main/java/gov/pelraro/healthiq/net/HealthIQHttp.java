/*
 * Declares one method that takes a URL string and returns an InputStream.
 */
package gov.pelraro.healthiq.net;

import java.io.InputStream;

public interface HealthIQHttp {
    public InputStream retrieveStream(String url);
}
