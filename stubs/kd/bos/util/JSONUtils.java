// Stand-in for the platform's JSON helper, over Jackson.
package kd.bos.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JSONUtils {

    public static String toString(Object value) throws IOException {
        return new ObjectMapper().writeValueAsString(value);
    }
}
