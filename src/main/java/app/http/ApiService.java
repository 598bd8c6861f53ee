package app.http;

import cs.a_2;
import cs.d_2;
import cs.e_2;
import cs.f_2;
import cs.o_2;
import cs.p_2;
import cs.w_2;
import cs.y_2;

import eq.d0_2;
import eq.f0_2;
import eq.z_2;

import java.util.HashMap;

import yn.q_2;

import zr.b0_2;

/**
 * Every method takes the URL as a parameter, so one interface serves all endpoints.
 */
public interface ApiService {

    @e_2
    @o_2
    q_2<b0_2<String>> postParams(@y_2 String url, @d_2 HashMap<String, Object> params);

    @f_2
    q_2<b0_2<String>> get(@y_2 String url);

    @f_2
    @w_2
    q_2<b0_2<f0_2>> downloadFile(@y_2 String url);
    
    @p_2
    q_2<b0_2<f0_2>> putBody(@y_2 String url, @a_2 d0_2 body);

    @o_2
    q_2<b0_2<String>> postEmpty(@y_2 String url);

    @o_2
    q_2<b0_2<String>> postMultipart(@y_2 String url, @a_2 z_2 multipartBody);

    /**
     * Callers choose the media type when they build the body.
     */
    @o_2
    q_2<b0_2<String>> postBody(@y_2 String url, @a_2 d0_2 body);
}
