/*
 * Extends a transfer result with a document number and a trace number. fromJSON sets the inherited
 * Success, Message and SanadNo first, then the two own fields. A missing or mistyped key returns
 * null instead of a partial result.
 */
package com.valdelix.models;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineTransferResult extends TransferResult {
    /**
     * Both fields are public, so they can also be changed directly without setDocNo or setTraceNo.
     */
    public int DocNo;
    public long TraceNo;

    public OnlineTransferResult() {
    }

    /**
     * Sets only the two own fields and leaves the inherited ones unset.
     */
    public OnlineTransferResult(int docNo, long traceNo) {
        DocNo = docNo;
        TraceNo = traceNo;
    }

    public static OnlineTransferResult fromJSON(JSONObject jsonObject) {
        OnlineTransferResult result = null;
        try {
            result = new OnlineTransferResult();
            result.setSuccess(jsonObject.getBoolean("Success"))
                    .setMessage(jsonObject.getString("Message"))
                    .setSanadNo(jsonObject.getInt("SanadNo"));
            // TraceNo is read as long and DocNo as int, so a DocNo outside the int range is
            // narrowed by getInt, not rejected.
            result.setDocNo(jsonObject.getInt("DocNo"))
                    .setTraceNo(jsonObject.getLong("TraceNo"));
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public int getDocNo() {
        return DocNo;
    }

    public OnlineTransferResult setDocNo(int docNo) {
        DocNo = docNo;
        return this;
    }

    public long getTraceNo() {
        return TraceNo;
    }

    public OnlineTransferResult setTraceNo(long traceNo) {
        TraceNo = traceNo;
        return this;
    }
}
