// Stand-in: posts a composed PDU to the MMS centre (see Common).
package disa.android.mms.transaction;

import android.content.Context;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

public class PduSender {
    public static byte[] sendBytes(Context context, byte[] pdu, Common.Apn apn, boolean useProxy) throws IOException {
        return Common.execute(new Request.Builder().post(RequestBody.create(Common.MMS_MESSAGE, pdu)), apn, useProxy);
    }
}
