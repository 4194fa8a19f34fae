/*
 * Shows the details screen for one provider, picked by the integer "providerID" extra from the
 * shared AppController.providers list, and fills its header, contact rows, QR image and data-entry
 * section. onCreate finds the provider and starts a background thread that fetches the user's
 * groups for it into the shared fields groups, groupsstring, ids and sentDate. Views are then
 * bound and populated only if a provider matched. The data-entry and group buttons each start the
 * same fetch again and then read those shared fields at once, so they see what an earlier fetch
 * left there. The group dialog preselects from ids and submits the chosen group IDs through
 * SetUserGroupTask.
 */
package si.branevia.infohub.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.thomashaertel.widget.MultiSpinner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Helpers.SquareImage;
import si.branevia.infohub.Helpers.SquareNetworkImage;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.Models.UserGroup;
import si.branevia.infohub.R;
import si.branevia.infohub.Tasks.RemoveProviderTask;
import si.branevia.infohub.Tasks.SetUserGroupTask;

public class ProviderDetailsActivity extends MyBaseActivity {

    /**
     * Set in onCreate by matching the extra's ID, and read later by every click listener; it stays
     * null when no provider matches, and then no views are bound.
     */
    private Provider provider;
    private NetworkImageView thumbNail;
    private TextView titleProviderText, title, details, SegmentName, SegmentAddress1, SegmentAddress2, phoneText,
            emailText, webText, userGrpString, praviceMenijev;

    private TextView scanBarcodeBtn, deleteMessage;

    private SquareNetworkImage qrCodeSegment;

    private SquareImage facebook, twitter, google;
    private LinearLayout dataEntryLayout, phoneBtn, emailBtn, webBtn, providerAddressLayout, dataEntryBtn, groupEntryBtn;
    /**
     * Group IDs chosen in the group dialog. It is reset to an empty list each time the dialog
     * opens and is replaced whenever the spinner reports a selection.
     */
    private List<Long> newList;
    public LinearLayout pobudeStatus, sosedStatus, dogodekStatus, ozavescenStatus;
    /**
     * groups, groupsstring and sentDate are written by background fetch threads and read on the
     * main thread by click handlers.
     */
    public List<UserGroup> groups;
    public String groupsstring, sentDate;
    private ImageView barCode;

    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * IDs of the groups from the last successful fetch. Each 200 response clears and refills it,
     * and the group dialog uses it to preselect entries.
     */
    public List<Long> ids = new ArrayList<>();
    /**
     * Must run before the Populate methods, which dereference these fields. Only the address row
     * gets its click action here; the other rows get theirs where they are filled.
     */
    private void DeclareViews(){
        thumbNail = (NetworkImageView) findViewById(R.id.provider_item_logo);
        titleProviderText = (TextView) findViewById(R.id.provider_item_title_top);
        title = (TextView) findViewById(R.id.provider_item_title);
        details = (TextView) findViewById(R.id.provider_item_details);

        SegmentName = (TextView) findViewById(R.id.provider_item_segment_name);
        SegmentAddress1 = (TextView) findViewById(R.id.provider_item_address1);
        SegmentAddress2 = (TextView) findViewById(R.id.provider_item_address2);

        providerAddressLayout = (LinearLayout) findViewById(R.id.provider_item_address_layout);
        providerAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mapscreen = new Intent(ProviderDetailsActivity.this, MapsActivity.class);
                Bundle bLocation = new Bundle();
                // The map screen receives the address as "Address, City", e.g. "Main St 1" and
                // "Town" give "Main St 1, Town".
                bLocation.putString("address", provider.Segment.Address + ", " + provider.Segment.City);
                bLocation.putString("title", provider.Title);
                mapscreen.putExtras(bLocation);
                startActivity(mapscreen);
            }
        });

        phoneText = (TextView) findViewById(R.id.provider_item_phone);
        emailText = (TextView) findViewById(R.id.provider_item_email);
        webText = (TextView) findViewById(R.id.provider_item_web);

        phoneBtn = (LinearLayout) findViewById(R.id.phoneBtn);
        emailBtn = (LinearLayout) findViewById(R.id.emailBtn);
        webBtn = (LinearLayout) findViewById(R.id.webBtn);

        dataEntryLayout = (LinearLayout) findViewById(R.id.dataEntryLayout);
        dataEntryBtn = (LinearLayout) findViewById(R.id.dataEntryBtn);
        groupEntryBtn = (LinearLayout) findViewById(R.id.groupEntryBtn);
        qrCodeSegment = (SquareNetworkImage) findViewById(R.id.qrCodeSegment);

        deleteMessage = (TextView) findViewById(R.id.deleteMessage);

        userGrpString = (TextView) findViewById(R.id.userGrpString);

        pobudeStatus = (LinearLayout) findViewById(R.id.PobudeRight);
        sosedStatus = (LinearLayout) findViewById(R.id.SosedRight);
        dogodekStatus = (LinearLayout) findViewById(R.id.DogodkiRight);
        ozavescenStatus = (LinearLayout) findViewById(R.id.OzavescenRight);

        praviceMenijev = (TextView) findViewById(R.id.meniPravic);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_details);

        try {
            Bundle extras = getIntent().getExtras();
            // getInt returns 0 when the key is absent. A missing extras bundle makes this throw,
            // and the outer catch then finishes the activity.
            int id = extras.getInt("providerID");

            // No break, so if two providers share the ID the last one in the list wins.
            for (Provider p : AppController.providers) {
                if (p.ID == id)
                    provider = p;
            }

            // The HTTP call runs on its own thread because Android rejects network access on the
            // main thread. Exceptions inside, including a null provider, are only printed and
            // never reach the outer catch.
            Thread getMGSThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // With clientID 5 and provider ID 12 the request goes to Const.api +
                        // "GetMyUserGroups?cid=5&sid=12".
                        String add = "GetMyUserGroups?cid=" + AppController.credentials.clientID + "&sid=" + provider.ID;
                        String url = Const.api + add;

                        HttpGet httpGet = new HttpGet(url);

                        HttpClient client = new DefaultHttpClient();
                        HttpResponse response = client.execute(httpGet);
                        StatusLine status = response.getStatusLine();
                        // Any other status leaves groups, groupsstring, ids and sentDate as they
                        // were.
                        if (status.getStatusCode() == 200) {
                            String jsonResponse = EntityUtils.toString(response.getEntity());
                            Gson gson = new Gson();
                            Type collectionType = new TypeToken<List<UserGroup>>(){}.getType();
                            groups = gson.fromJson(jsonResponse, collectionType);
                            // Each group name gets a leading space, so groups "A" and "B" give " A
                            // B". sentDate ends as the last group's value. ids is refilled, so it
                            // holds only the groups of this fetch.
                            groupsstring = "";
                            ids.clear();
                            if(groups!=null){
                                for(int q=0;q<groups.size();q++){
                                    groupsstring+=" " + groups.get(q).GroupName;
                                    ids.add(groups.get(q).ID);
                                    sentDate = groups.get(q).sentDate;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            getMGSThread.start();
            // When no provider matched, the layout stays on screen unfilled. Exceptions thrown
            // while populating are caught below and close the screen.
            if (provider != null) {
                DeclareViews();
                PopulateHeader();
                PopulateContactDate();

                String dataURL = "https://codes.example/qr/add/" + provider.ID;
                // Volley's ImageLoader fetches the QR image asynchronously from a URL that ends in
                // the provider ID.
                qrCodeSegment.setImageUrl(dataURL, imageLoader);
                PopulateDataEntry();
            }
        }catch (Exception e ) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Points the QR view at the share URL, replacing whatever image URL it held. It wires the
     * share buttons and the delete action, all of which read provider at click time.
     */
    private void PopulateShare() {
        String dataURL = "https://share.example/qr/add/" + provider.ID;
        qrCodeSegment.setImageUrl(dataURL, imageLoader);

        facebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://www.facebook.com/sharer/sharer.php?u=http://share.example/Home/SegmentDetails/" + provider.ID);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // This tweet link carries a fixed URL and text; unlike the other two share links,
                // it does not include the provider ID.
                Uri uri = Uri.parse("https://twitter.com/intent/tweet?url=http%3A%2F%2Fshare.example%2F&text=Tukaj+si+lahko+prenesete+zanimiv+program+za+spremljanje+kuponov.");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        google.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://plus.google.com/share?url=http://share.example/Home/SegmentDetails/" + provider.ID);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

        deleteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveProviderTask removeProviderTask = new RemoveProviderTask(ProviderDetailsActivity.this, AppController.credentials, provider.ID);
                removeProviderTask.execute();
                // finish is called right after execute, without waiting for the removal task's
                // result.
                finish();
            }
        });
    }

    /**
     * Shows the data-entry section, wires its two buttons, and hides or shows rows from the
     * segment's groups and rights flags.
     */
    private void PopulateDataEntry() {
        dataEntryLayout.setVisibility(View.VISIBLE);
        dataEntryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fetch only starts here; the intent below is built at once, so groupsstring
                // and sentDate carry values from an earlier fetch, or null if none has finished
                // yet.
                Thread getMGSThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            String add = "GetMyUserGroups?cid=" + AppController.credentials.clientID + "&sid=" + provider.ID;
                            String url = Const.api + add;

                            HttpGet httpGet = new HttpGet(url);

                            HttpClient client = new DefaultHttpClient();
                            HttpResponse response = client.execute(httpGet);
                            StatusLine status = response.getStatusLine();
                            if(status.getStatusCode() == 200){
                                String jsonResponse = EntityUtils.toString(response.getEntity());
                                Gson gson = new Gson();
                                Type collectionType = new TypeToken<List<UserGroup>>(){}.getType();
                                groups = gson.fromJson(jsonResponse, collectionType);
                                groupsstring = "";
                                ids.clear();
                                if(groups!=null){
                                    for(int q=0;q<groups.size();q++){
                                        groupsstring+=" " + groups.get(q).GroupName;
                                        ids.add(groups.get(q).ID);
                                        sentDate = groups.get(q).sentDate;
                                    }
                                }

                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                getMGSThread.start();

                Intent profileScreen = new Intent(ProviderDetailsActivity.this, ProfileActivity.class);
                Bundle bSource = new Bundle();
                // ProfileActivity reads the provider ID, title, group names and sent date under
                // these keys.
                bSource.putInt("source", provider.ID);
                bSource.putString("SegmentTitle", provider.Title);
                bSource.putString("groupsstring",groupsstring);
                bSource.putString("sentdate", sentDate);
                profileScreen.putExtras(bSource);
                startActivity(profileScreen);
            }
        });

        // The group button appears only when the segment defines at least one user group; this
        // assumes UserGroups is not null.
        if (provider.Segment.UserGroups.size() > 0){
            groupEntryBtn.setVisibility(View.VISIBLE);

        }else {
            groupEntryBtn.setVisibility(View.GONE);
        }
        if(!provider.Segment.GroupsString.equals("")){
            userGrpString.setVisibility(View.VISIBLE);
            // The label prefix is in Slovene and reads roughly "Selected user groups:".
            userGrpString.setText("Izbrane uporabniške skupine: "+provider.Segment.GroupsString);
        }else {
            userGrpString.setVisibility(View.GONE);
        }

        // Only when all four rights flags are false does the rights label get this message, which
        // roughly says the municipality has no package assigned; each flag below hides its own
        // status row independently.
        if(!provider.Segment.ProviderSosedSoseduRights && !provider.Segment.ProviderOzavescenObcanRights && !provider.Segment.ProviderDogodekRights && !provider.Segment.ProviderPobudeRights ){
            praviceMenijev.setText("Občina nima dodeljenega paketa!");
        }
        if(!provider.Segment.ProviderSosedSoseduRights){
            sosedStatus.setVisibility(View.GONE);
        }
        if(!provider.Segment.ProviderOzavescenObcanRights){
            ozavescenStatus.setVisibility(View.GONE);
        }
        if(!provider.Segment.ProviderDogodekRights){
            dogodekStatus.setVisibility(View.GONE);
        }
        if(!provider.Segment.ProviderPobudeRights){
            pobudeStatus.setVisibility(View.GONE);
        }

        groupEntryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fetch as in onCreate. The preselection below reads ids right after starting
                // it, so it reflects the previous completed fetch.
                Thread getMGSThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            String add = "GetMyUserGroups?cid=" + AppController.credentials.clientID + "&sid=" + provider.ID;
                            String url = Const.api + add;

                            HttpGet httpGet = new HttpGet(url);

                            HttpClient client = new DefaultHttpClient();
                            HttpResponse response = client.execute(httpGet);
                            StatusLine status = response.getStatusLine();
                            if(status.getStatusCode() == 200){
                                String jsonResponse = EntityUtils.toString(response.getEntity());
                                Gson gson = new Gson();
                                Type collectionType = new TypeToken<List<UserGroup>>(){}.getType();
                                groups = gson.fromJson(jsonResponse, collectionType);
                                groupsstring = "";
                                ids.clear();
                                if(groups!=null){
                                    for(int q=0;q<groups.size();q++){
                                        groupsstring+=" " + groups.get(q).GroupName;
                                        ids.add(groups.get(q).ID);
                                        sentDate = groups.get(q).sentDate;
                                    }
                                }

                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                getMGSThread.start();

                // newList is filled only by onItemsSelected; while it stays empty, the confirm
                // button shows a toast instead of submitting.
                newList = new ArrayList<>();
                // Entry 0 is the "all" option, followed by the group names in UserGroups order, so
                // adapter index i+1 matches UserGroups index i.
                ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(ProviderDetailsActivity.this, android.R.layout.simple_spinner_item);
                adapter.add(getResources().getString(R.string.vsaObvestila));
                for(UserGroup g : provider.Segment.UserGroups){
                    adapter.add(g.GroupName);
                }
                // One more than the group count, e.g. 3 groups give 4 entries.
                int matrixLength = adapter.getCount();
                boolean[] selectArray = new boolean[matrixLength];

                // entry 0 is the "all" option, groups start at index 1
                for(int j=0;j<provider.Segment.UserGroups.size();j++){
                    for(int k=0;k<ids.size();k++){
                       if(provider.Segment.UserGroups.get(j).ID == ids.get(k)){
                           selectArray[j+1]=true;
                       }
                    }

                }

                LayoutInflater inflater = LayoutInflater.from(ProviderDetailsActivity.this);
                View dialogView = inflater.inflate(R.layout.my_dialog_layout, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(ProviderDetailsActivity.this);
                builder.setView(dialogView);
                String title = getResources().getString(R.string.izbiraSkupinZa);
                builder.setTitle(title);

                final AlertDialog alertDialog = builder.create();

                MultiSpinner mMultiSpinner = (MultiSpinner) dialogView.findViewById(R.id.mySpinner);
                Button myButton = (Button) dialogView.findViewById(R.id.myButton);
                Button cancleButton = (Button) dialogView.findViewById(R.id.cancleButton);

                cancleButton.setVisibility(View.VISIBLE);
                cancleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                mMultiSpinner.setAdapter(adapter, false, new MultiSpinner.MultiSpinnerListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected) {
                        // When "all" is ticked, every group ID is taken regardless of the other
                        // ticks, e.g. [7, 8, 9].
                        if(selected[0]==true){
                            newList = new ArrayList<>();
                            for (int i=1;i<provider.Segment.UserGroups.size()+1;i++){
                                newList.add(provider.Segment.UserGroups.get(i-1).ID);
                            }
                        }else{
                            newList = new ArrayList<>();
                            // In this branch selected[0] is false, so i = 0 never reaches get(i -
                            // 1). For example, [false, true, false, true] gives [7, 9].
                            for(int i = 0; i < provider.Segment.UserGroups.size() + 1; i++) {
                                if(selected[i]==true){
                                    newList.add(provider.Segment.UserGroups.get(i - 1).ID);
                                }
                            }
                        }



                    }
                });

                // Applies the preselection built from ids to the spinner.
                mMultiSpinner.setSelected(selectArray);

                myButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(newList.size()>0){
                            // The chosen IDs and the provider ID go to SetUserGroupTask, and the
                            // dialog closes without waiting for its result.
                            SetUserGroupTask task = new SetUserGroupTask(ProviderDetailsActivity.this, AppController.credentials, newList, provider.ID);
                            task.execute();
                            alertDialog.dismiss();
                        }else{
                            Toast.makeText(ProviderDetailsActivity.this, getResources().getString(R.string.izberiVsajEno), Toast.LENGTH_SHORT).show();
                        }

                    }

                });

                alertDialog.show();
                // After this, touching outside the dialog no longer dismisses it, so only the two
                // buttons or the back key close it.
                alertDialog.setCanceledOnTouchOutside(false);


            }
        });
    }

    /**
     * Fills the name and address, then shows each of the phone, email and web rows only when its
     * segment value is non-null, together with its tap action; a null value hides the row. The
     * city line keeps its layout text when City is null.
     */
    private void PopulateContactDate() {
        SegmentName.setText(provider.Title);
        SegmentAddress1.setText(provider.Segment.Address);
        if (provider.Segment.City != null) {
            SegmentAddress2.setText(provider.Segment.City);
        }

        if (provider.Segment.Phone != null) {
            phoneBtn.setVisibility(View.VISIBLE);
            phoneText.setText(provider.Segment.Phone);
            phoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    // ACTION_DIAL with a tel: URI opens the dialer with the number filled in and
                    // places no call.
                    intent.setData(Uri.parse("tel:" + provider.Segment.Phone));
                    startActivity(intent);

                }
            });
        } else {
            phoneBtn.setVisibility(View.GONE);
        }

        if (provider.Segment.Email != null) {
            emailBtn.setVisibility(View.VISIBLE);
            emailText.setText(provider.Segment.Email);
            emailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The send intent is wrapped in a chooser with an empty title, and the subject
                    // and body are left empty for the user to fill.
                    Intent Email = new Intent(Intent.ACTION_SEND);
                    Email.setType("plain/text");
                    Email.putExtra(Intent.EXTRA_EMAIL, new String[] { provider.Segment.Email });
                    Email.putExtra(Intent.EXTRA_SUBJECT, "");
                    Email.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(Email, ""));
                }
            });
        } else {
            emailBtn.setVisibility(View.GONE);
        }

        if (provider.Segment.Website != null) {
            webBtn.setVisibility(View.VISIBLE);
            webText.setText(provider.Segment.Website);
            webBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = provider.Segment.Website;
                    if (!(url.contains("http") || url.contains("https"))) {
                        url = "http://" + url;
                    }
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                }
            });
        } else {
            webBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the logo and text from the provider. The logo loads asynchronously through the shared
     * ImageLoader, and the title is shown in two places.
     */
    private void PopulateHeader() {
        thumbNail.setImageUrl(provider.Segment.LogoPath, imageLoader);
        title.setText(provider.Title);
        details.setText(provider.Segment.Description);
        titleProviderText.setText(provider.Title);
    }

    /**
     * Renders a string as a Code 128 barcode bitmap on a background thread, then shows it in
     * barCode on the main thread.
     */
    class ShowBarcodeTask extends AsyncTask<String, String, Bitmap> {

        private String finaldata;

        public ShowBarcodeTask(String finaldata) {
            this.finaldata = finaldata;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap bitmap = null;
            MultiFormatWriter barCodeMultiFormatWriter = new MultiFormatWriter();
            try {

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Two thirds of the screen width, e.g. 1080 - 1080 / 3 = 720 pixels.
                int screenWidth = size.x - (size.x / 3);

                // The matrix is requested at exactly the bitmap's size, so each matrix cell maps
                // to one pixel in the loop below.
                BitMatrix barCodeBitMaxtrix = barCodeMultiFormatWriter.encode(finaldata, BarcodeFormat.CODE_128, screenWidth, 200);
                bitmap = Bitmap.createBitmap(screenWidth, 200, Bitmap.Config.ARGB_8888);

                // Copies the matrix pixel by pixel, black for set cells and white for the rest; a
                // width of 720 means 144,000 setPixel calls.
                for(int x = 0; x < screenWidth; x++){
                    for(int y = 0;y < 200; y++){
                        bitmap.setPixel(x, y , barCodeBitMaxtrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                if (bitmap!= null)
                    return bitmap;
            } catch (WriterException e) {
                // An encoding failure is printed and yields null, which onPostExecute ignores and
                // leaves the image unchanged.
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result leaves the current image in place.
            if (result!=null) {
                barCode.setImageBitmap(result);
            }
        }
    }
}
