package com.norrabex.prod;

import org.json.JSONObject;

/**
 * Interface for processing corresponding postExecute Task
 */
public interface AsyncResponse {
    void processFinish(JSONObject output);
}
