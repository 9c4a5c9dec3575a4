package org.garrorio.app.model.load.volley.toolbox;

import org.garrorio.app.bean.BaseInfo;

/**
 * Receives the reply envelope of one request.
 */
public interface ResponseCallback {
    /**
     * Implementations receive the envelope as BaseInfo and read its status and payload themselves.
     */
    void onResponse(BaseInfo info);
}
