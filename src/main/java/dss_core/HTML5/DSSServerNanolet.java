/*
 * Runs a NanoHTTPD server on localhost:8087 around a single DssModel. main_ wires the device
 * services into a new model and starts listening. serve answers each HTTP request either with the
 * bundled index.html or with the model's reply lines joined into one body.
 */
package dss_core.HTML5;

import app.newch.NewchReportBuilder;
import dss_core.backend.DssModel;
import dss_core.backend.GPS;
import dss_core.util.AndroidRepCopier;
import dss_core.util.DbFactory;
import dss_core.util.Request;
import dss_core.util.SMS;
import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;

//the DSS's local web server: the form page, and the model's answers to its requests
public class DSSServerNanolet extends NanoHTTPD {

    public static final int PORT = 8087;

    public static String contextURL = "http://localhost:" + PORT + "/";

    private final DssModel model;

    private DSSServerNanolet(DssModel model) {
        super("localhost", PORT);
        this.model = model;
    }

    //sms is null without telephony
    public static void main_(AndroidRepCopier copier, SMS sms, GPS gps) {
        // Set before the model is constructed, so everything it opens already sees the temporary
        // folder.
        DSSServer.realPath = System.getProperty("java.io.tmpdir");
        DbFactory.useRealPath = true;
        DssModel model = new NewchReportBuilder();
        model.copier = copier;
        model.sms = sms;
        model.gps = gps;
        try {
            new DSSServerNanolet(model).start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        // A request without a type parameter gets the form page, streamed from the resources of
        // this class's package.
        if (!session.getParms().containsKey("type")) {
            return newChunkedResponse(Response.Status.OK, MIME_HTML, getClass().getResourceAsStream("index.html"));
        }
        StringBuilder answer = new StringBuilder();
        // NanoHTTPD can serve connections on separate threads, and the lock lets only one request
        // at a time work on the model's shared params and tables.
        synchronized (model) {
            for (String line : model.handleRequest(new Request(session.getParms()))) {
                // Every reply line ends in a newline, so a one-line answer arrives as, for
                // example, "SMS sent to 123\n".
                answer.append(line).append('\n');
            }
        }
        return newFixedLengthResponse(Response.Status.OK, MIME_HTML, answer.toString());
    }
}
