// Stand-in: downloads a message from the MMS centre and acknowledges it (see Common).
package disa.android.mms.transaction;

import android.content.Context;

import com.google.android.mms.InvalidHeaderValueException;
import com.google.android.mms.pdu.AcknowledgeInd;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduHeaders;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class PduReceiver {
    public static byte[] retrieve(Context context, Common.Apn apn, boolean useProxy) throws IOException {
        return Common.execute(new Request.Builder().get(), apn, useProxy);
    }

    public static void sendRetrievedAcknowledgement(Context context, byte[] transactionId, Common.Apn apn,
            boolean useProxy) throws IOException, InvalidHeaderValueException {
        AcknowledgeInd acknowledgement = new AcknowledgeInd(PduHeaders.CURRENT_MMS_VERSION, transactionId);
        PduSender.sendBytes(context, new PduComposer(context, acknowledgement).make(), apn, useProxy);
    }
}
