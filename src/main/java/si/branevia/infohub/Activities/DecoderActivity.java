/*
 * Scans a barcode or QR code with the camera and acts on the decoded text for a provider chosen by
 * the launching intent. onCreate finds that provider in AppController.providers, and the scanner
 * view passes each decode to handleResult. A numeric code is stored as the provider's barcode and
 * saved with SaveProvidersTask; an accepted scan-portal URL is sent to the server by the CallQRurl
 * background task. The flag field blocks further scans until CallQRurl finishes. Outcomes go back
 * to the caller as an activity result: a notification ID, "Refresh", or cancellation.
 */
package si.branevia.infohub.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Helpers.MyProgress;
import si.branevia.infohub.Models.Notification;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;
import si.branevia.infohub.Tasks.SaveProvidersTask;

public class DecoderActivity extends MyBaseActivity implements
        ZXingScannerView.ResultHandler {

    /**
     * Created in onCreate; onResume and onPause rely on it being non-null.
     */
    private ZXingScannerView mScannerView;
    /**
     * Entry from AppController.providers whose ID matches the "providerID" extra; it stays null
     * when nothing matches, so a numeric scan then shows the wrong-data dialog instead of saving.
     */
    private Provider provider;
    /**
     * True while a new scan may be handled; handleResult clears it and CallQRurl.onPostExecute
     * sets it again, so repeated decodes while a request runs are ignored.
     */
    private Boolean flag = true;
    /**
     * Created on the first result and reused for later ones.
     */
    private ProgressDialog progress;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        try {
            Bundle extras = getIntent().getExtras();
            // If the intent carries no extras, the exception is caught below and provider stays
            // null; a missing key makes getInt return 0.
            Integer providerID = extras.getInt("providerID");
            // The loop has no break, so when IDs repeat the last matching provider wins.
            for(Provider p : AppController.providers){
                if(p.ID == (providerID)){
                    provider = p;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        mScannerView = new ZXingScannerView(this); // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        // The progress dialog is shown for every decoded result, including those ignored because
        // flag is false.
        if(progress == null) {
            progress = MyProgress.createProgressDialog(DecoderActivity.this);
        }
        progress.show();
        if(flag) {
            flag = false;
            String qrCodeString = rawResult.getText();
            // Parsed only to read the host; a plain number has no host, so it can only reach the
            // digits branch.
            Uri qrUri = Uri.parse(qrCodeString);
            String qrHost = qrUri.getHost();

            // A digits-only string such as "1234567" is treated as a barcode number: it is stored
            // as a long on the provider, and the save task starts before the activity closes.
            if (TextUtils.isDigitsOnly(qrCodeString)) {
                if(provider != null) {
                    provider.Barcode = Long.parseLong(qrCodeString);
                    SaveProvidersTask spt = new SaveProvidersTask(DecoderActivity.this);
                    spt.execute();
                    finish();
                }else{
                    // Without a provider there is nothing to attach the number to, so the user is
                    // told the data is wrong and the activity closes on Ok.
                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(DecoderActivity.this);
                    builderSingle.setMessage(getResources().getString(R.string.skeniraniNapacniPodatki));
                    builderSingle.setCancelable(true);
                    builderSingle.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    DecoderActivity.this.finish();
                                }
                            });

                    builderSingle.show();
                }
            }
            else if (qrHost != null && (qrHost.equals("qr.scanhub.example") || qrHost.equals("192.168.4.136") || qrHost.equals("scan-portal.example")
                    || (qrHost.equals(Uri.parse(Const.hostApi).getHost()) && qrUri.getPathSegments().contains("scan-portal")))) {
                // Reached only for URLs on one of the listed hosts, or on the API host with a
                // "scan-portal" path segment. Both actions need stored credentials, and "Add" or
                // "UseLoyalty" may appear anywhere in the URL text.
                if (qrCodeString.contains("Add") && AppController.credentials != null) {
                    // go to segment enrole
                    String enoleString = qrCodeString + "/" + AppController.credentials.clientID + "/" +AppController.credentials.hash;
                    // The client ID and hash are appended as two more path segments, e.g.
                    // ".../Add/7" becomes ".../Add/7/clientID/hash".
                    CallQRurl crq = new CallQRurl(DecoderActivity.this, enoleString);
                    crq.execute();
                }else if (qrCodeString.contains("UseLoyalty") && AppController.credentials != null) {
                    // go to segment use loyalty
                    String enoleString = qrCodeString;
                    String arr[] = enoleString.split("/");
                    // After the loop, i counts "UseLoyalty" itself plus every element that follows
                    // it.
                    int i = 0;
                    // count the path segments from "UseLoyalty" onward
                    for(String item : arr){
                        if (i > 0 || item.equals("UseLoyalty")) {
                            i++;
                        }
                    }
                    if (((i == 5 && (enoleString.contains("loyaltyhub.example") || enoleString.contains("scan-portal.example"))) ||
                            (i == 6 && enoleString.contains("192.168.4.136"))))
                    {
                        // ok
                    }else{
                        enoleString += "/" + AppController.credentials.clientID;
                    }
                    CallQRurl crq = new CallQRurl(DecoderActivity.this, enoleString);
                    crq.execute();
                } else {
                    // Credentials are missing, or the URL holds neither keyword.
                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(DecoderActivity.this);
                    builderSingle.setMessage(getResources().getString(R.string.skeniraniNapacniPodatki));
                    builderSingle.setCancelable(true);
                    builderSingle.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    DecoderActivity.this.finish();
                                }
                            });
                    builderSingle.show();
                }
            }
            else{
                // Neither a digits-only code nor a URL on an accepted host.
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(DecoderActivity.this);
                builderSingle.setMessage(getResources().getString(R.string.skeniraniNapacniPodatki));
                builderSingle.setCancelable(true);
                builderSingle.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                DecoderActivity.this.finish();
                            }
                        });

                builderSingle.show();
            }
        }
    }





    /**
     * Sends a GET to the prepared URL off the main thread. The reply becomes one of three results
     * for onPostExecute: the literal "Redirect" when the body maps to a Notification, the literal
     * "Error", or a message to show. The execute() arguments are not read; the URL comes from the
     * constructor.
     */
    public  class CallQRurl extends AsyncTask<String, String, String> {
        private String url = "";
        private Context ctx;
        /**
         * Set only when the server replies with a positive integer; the dialog's Ok button then
         * returns "Refresh".
         */
        private Boolean refreshData = false;
        /**
         * Valid only when doInBackground returned "Redirect".
         */
        private int notID;
        public CallQRurl(Context ctx, String url){
            this.url = url;
            this.ctx = ctx;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String ... arg0) {
            try {

                HttpGet httpget = new HttpGet(url);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(httpget);

                if (response.getStatusLine().getStatusCode() == 200)
                {
                    String server_response = EntityUtils.toString(response.getEntity());
                    // ena objava
                    try{
                        Gson gson = new Gson();
                        // When this throws or yields null, the exception is swallowed and the body
                        // is tried as a numeric status code below.
                        Notification notification = gson.fromJson(server_response, Notification.class);
                        if (notification != null) {
                            notID = notification.ID;
                            return "Redirect";
                        }
                    }catch (Exception ex){}
                    String message = "Error";
                    // Negative codes and "0" map to localized messages. Any other body keeps
                    // "Error", so it ends as a cancelled result unless the check below finds a
                    // positive number.
                    switch (server_response){
                        case "-1":
                            message = getResources().getString(R.string.karticaZvestobeNeobstojeca);
                            break;
                        case "-2":
                            message = getResources().getString(R.string.nagradePodeljene);
                            break;
                        case "-3":
                            message = getResources().getString(R.string.nagradaKoriscena);
                            break;
                        case "-4":
                            message = getResources().getString(R.string.dnevniLimitSkeniranj);
                            break;
                        case "-6": // kartica je pretekla veljavnost
                            message = getResources().getString(R.string.karticaZvestobePotekla);
                            break;
                        case "-7": // ni vec veljavna kartica
                            message = getResources().getString(R.string.karticaZvestobePotekla);
                            break;
                        case "-8": // kupon ze koriscen
                            message = getResources().getString(R.string.kuponZeKoriscen);
                            break;
                        case "-13": // kupon podeljen
                            message = getResources().getString(R.string.kuponPodeljen);
                            break;
                        case "-14": // kupon iskalca je bil koriscen
                            message = getResources().getString(R.string.kuponKoriscen);
                            break;
                        case "0": // ze narodeni ne more nov nakup
                            message = getResources().getString(R.string.zeNaroceni);
                            break;
                        default:
                            break;

                    }
                    try{
                        // A positive integer body such as "12" means success: it replaces any
                        // message and sets refreshData.
                        int res = Integer.parseInt(server_response);
                        if(res > 0){
                            refreshData = true;
                            message = getResources().getString(R.string.uspesnoNaroceni);
                        }
                    }catch (NumberFormatException ex){}

                    return message;
                }else{
                    // Non-200 statuses give "Error", which onPostExecute turns into a cancelled
                    // result without a dialog.
                    return "Error";
                }
            } catch (Exception ignored) {}
            // Reached only when the request or reading the body throws; the localized scan-error
            // message is then shown in a dialog.
            return getResources().getString(R.string.napakaPriSkeniranju);
        }

        @Override
        protected void onPostExecute(final String result) {
            // Re-enables handleResult, although every branch below also finishes the activity.
            flag = true;
            // The notification ID goes back to the caller as a string under "result".
            if(result.equals("Redirect")){
                Intent intent = new Intent();
                intent.putExtra("result", String.valueOf(notID));
                DecoderActivity.this.setResult(RESULT_OK, intent);
                DecoderActivity.this.finish();
            }else if(!result.equals("Error")){
                // Shows the server message; Ok finishes the activity, returning "Refresh" only
                // after a positive reply.
                final AlertDialog.Builder builderSingle = new AlertDialog.Builder(ctx);
                builderSingle.setMessage(result);
                builderSingle.setCancelable(true);
                builderSingle.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                                if(refreshData){
                                    Intent intent = new Intent();
                                    intent.putExtra("result", "Refresh");
                                    DecoderActivity.this.setResult(RESULT_OK, intent);
                                    DecoderActivity.this.finish();
                                }else{
                                    DecoderActivity.this.finish();
                                }
                            }
                        });

                builderSingle.show();
            }else{
                // Covers both non-200 replies and unrecognised bodies: the caller gets
                // RESULT_CANCELED with an empty intent.
                Intent intent = new Intent();
                DecoderActivity.this.setResult(RESULT_CANCELED, intent);
                DecoderActivity.this.finish();
            }
        }
    }



}
