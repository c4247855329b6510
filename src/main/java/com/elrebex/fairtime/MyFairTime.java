/*
 * Runs the offer screen, where the user picks a duration of 3, 5 or 10 minutes and an optional
 * interest, then taps one of two send views to open MyOffers with those choices. onCreate logs
 * analytics, clears notifications and starts two background GET requests keyed by the user id
 * stored under "iduser" in MY_SHARED_PREF. The profile request saves profile_id and hands the
 * parsed profile to ProfileCastingUtilsDecode. The status request can disable btwin and show a
 * long toast, or send a locked user back to the login screen. The three duration views' selected
 * flags act as a single-choice group that click_send reads.
 */
package com.elrebex.fairtime;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import models.AdvertisementQueryJSON;
import models.ProfileJSON;
import models.StatusType;
import models.TimeButton;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import utils.GAException;
import utils.GoogleAnalyticsLib;
import utils.NotificationUtils;
import utils.ProfileCastingUtilsDecode;
import utils.ProfileCastingUtilsEncode;

public class MyFairTime extends BaseActivity {

    /**
     * View references are assigned once by findViewById in onCreate and then read by the click
     * handlers and by TaskGetStatus, so they hold null until that part of onCreate has run.
     */
    LinearLayout btwin;
    LinearLayout btfeel;
    /**
     * The three duration views form a hand-made single-choice group: each *_minclick handler
     * selects one and clears the other two, and click_send reads isSelected to learn the duration.
     */
    TextView bt3min;
    TextView bt5min;
    TextView bt10min;
    /**
     * Holds the interest list: index 0 is an empty string meaning no interest, and indices 1 to 45
     * hold the localised interest names that click_send turns into ids.
     */
    Spinner spininterest;
    List<TimeButton> buttonlist;
    /**
     * Raw body of the last profile response that arrived; it stays empty until TaskGetProfile
     * completes and is replaced even when that body then fails to parse.
     */
    String jsonstringperfil="";

    /**
     * Sets up the screen and starts two network tasks. Their onPostExecute callbacks run on the
     * main thread only after onCreate returns, so the views assigned further down are in place
     * before either callback runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Registrar vista en GA como pantalla
        try {
            // Analytics failures are caught and printed so that a failed page-view report never
            // interrupts screen setup.
            GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendPageVisited("FAIRTIME", "MyFairtime", this);
        } catch (GAException e) {
            e.printStackTrace();
        }

        // The layout is inflated into the inherited frameLayout container instead of being set
        // with setContentView, so it sits inside that existing frame.
        getLayoutInflater().inflate(R.layout.activity_my_fair_time, frameLayout);

        // Set action bar
        getActionBar().setCustomView(R.layout.layout_actionbar_center_with_menu);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // setCustomView has to come before getCustomView here; the drawer icon looked up in the
        // custom bar opens the navigation drawer when tapped.
        getActionBar().getCustomView().findViewById(R.id.drawer_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });

        /* TASK LOAD PROFILE Y ESTADO */

        // Marcamos como pulsado el botón de MyFairTIme (MFT)
        position = 1;
        // Index 1 is marked checked in the drawer list so the menu shows this screen as the
        // current one.
        mDrawerList.setItemChecked(position, true);

        // Borramos notificaciones
        NotificationUtils.cancelNotifications(getApplicationContext());

        // Registramos evento en Appsflyer y Google Analytics
        AppsFlyerLib.trackEvent(getApplicationContext(), "MAKE_OFFER", null);
        try {
            SharedPreferences multiPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
            // A missing iduser reads as 0 here and in every later lookup, so analytics events and
            // requests then go out for user 0.
            int iduser = multiPref.getInt("iduser", 0);
            GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendEvent("FAIRTIME", "EVENT", "MAKE_OFFER", null, getApplicationContext(), iduser + "");
        } catch (GAException e) {
            e.printStackTrace();
        }

        // Task get profile
        int iduser = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE).getInt("iduser", 0);
        // The user id is passed as the task's only string parameter and appended to the request
        // path, e.g. 42 becomes "42".
        String useridstring=Integer.toString(iduser);
        TaskGetProfile getprofiletask= new TaskGetProfile();
        getprofiletask.execute(useridstring);

        /*SPINNER INTERESES*/
        List<String> brands = new ArrayList<String>();
        // The blank first entry lets the user leave the interest unset; click_send maps it to
        // interest id 0 instead of encoding it.
        brands.add("");
        brands.add(getString(R.string.interest_1));
        brands.add(getString(R.string.interest_2));
        brands.add(getString(R.string.interest_3));
        brands.add(getString(R.string.interest_4));
        brands.add(getString(R.string.interest_5));
        brands.add(getString(R.string.interest_6));
        brands.add(getString(R.string.interest_7));
        brands.add(getString(R.string.interest_8));
        brands.add(getString(R.string.interest_9));
        brands.add(getString(R.string.interest_10));
        brands.add(getString(R.string.interest_11));
        brands.add(getString(R.string.interest_12));
        brands.add(getString(R.string.interest_13));
        brands.add(getString(R.string.interest_14));
        brands.add(getString(R.string.interest_15));
        brands.add(getString(R.string.interest_16));
        brands.add(getString(R.string.interest_17));
        brands.add(getString(R.string.interest_18));
        brands.add(getString(R.string.interest_19));
        brands.add(getString(R.string.interest_20));
        brands.add(getString(R.string.interest_21));
        brands.add(getString(R.string.interest_22));
        brands.add(getString(R.string.interest_23));
        brands.add(getString(R.string.interest_24));
        brands.add(getString(R.string.interest_25));
        brands.add(getString(R.string.interest_26));
        brands.add(getString(R.string.interest_27));
        brands.add(getString(R.string.interest_28));
        brands.add(getString(R.string.interest_29));
        brands.add(getString(R.string.interest_30));
        brands.add(getString(R.string.interest_31));
        brands.add(getString(R.string.interest_32));
        brands.add(getString(R.string.interest_33));
        brands.add(getString(R.string.interest_34));
        brands.add(getString(R.string.interest_35));
        brands.add(getString(R.string.interest_36));
        brands.add(getString(R.string.interest_37));
        brands.add(getString(R.string.interest_38));
        brands.add(getString(R.string.interest_39));
        brands.add(getString(R.string.interest_40));
        brands.add(getString(R.string.interest_41));
        brands.add(getString(R.string.interest_42));
        brands.add(getString(R.string.interest_43));
        brands.add(getString(R.string.interest_44));
        brands.add(getString(R.string.interest_45));

        // Recuperamos referencias a los elementos para manipularlos
        btwin = (LinearLayout)  findViewById(R.id.bt_win);
        btfeel = (LinearLayout)  findViewById(R.id.bt_feel);
        bt3min = (TextView)  findViewById(R.id.time_3m);
        bt5min = (TextView)  findViewById(R.id.time_5m);
        bt10min = (TextView)  findViewById(R.id.time_10m);
        spininterest = (Spinner) findViewById(R.id.spin_fairtime_q3);

        // Creamos el adaptador
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, brands);

        //Asignamos los resultados al spinner
        spininterest.setAdapter(dataAdapter);

        /* Obtenemos el estado del usuario */
        TaskGetStatus taskgetstatus = new TaskGetStatus();
        // Started after btwin is assigned, because the status callback may disable it. On API 11
        // and later execute() runs AsyncTasks one at a time by default, so this request goes out
        // after the profile request has finished.
        taskgetstatus.execute(Integer.toString(iduser));

    }

    /**
     * Closes this activity directly without calling the base class's back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Marks 3 minutes as the chosen duration: this view alone is selected and drawn in fairwhite
     * while the other two return to fairblack. Selecting one and clearing the rest keeps at most
     * one duration selected, which click_send relies on.
     */
    public void tres_minclick(View v) {
        bt3min.setSelected(true);
        bt5min.setSelected(false);
        bt10min.setSelected(false);

        bt3min.setTextColor(getResources().getColor(R.color.fairwhite));
        bt5min.setTextColor(getResources().getColor(R.color.fairblack));
        bt10min.setTextColor(getResources().getColor(R.color.fairblack));
    }

    /**
     * Same pattern as tres_minclick, with the 5-minute view as the only one selected.
     */
    public void five_minclick(View v) {
        bt3min.setSelected(false);
        bt5min.setSelected(true);
        bt10min.setSelected(false);

        bt3min.setTextColor(getResources().getColor(R.color.fairblack));
        bt5min.setTextColor(getResources().getColor(R.color.fairwhite));
        bt10min.setTextColor(getResources().getColor(R.color.fairblack));
    }

    /**
     * Same pattern as tres_minclick, with the 10-minute view as the only one selected.
     */
    public void ten_minclick(View v) {
        bt3min.setSelected(false);
        bt5min.setSelected(false);
        bt10min.setSelected(true);

        bt3min.setTextColor(getResources().getColor(R.color.fairblack));
        bt5min.setTextColor(getResources().getColor(R.color.fairblack));
        bt10min.setTextColor(getResources().getColor(R.color.fairwhite));
    }

	/**
	 * Shared send handler for both offer views; the id of the tapped view decides social or
	 * non-social. With no duration selected it only reports and warns. Otherwise it converts the
	 * choices to seconds and an interest id, logs the start event and opens MyOffers.
	 */
	public void click_send(View v) {
        boolean issocial;
        int time;

        // Si no se ha seleccionado ningún tiempo, mostramos un aviso
        if (!bt3min.isSelected() && !bt5min.isSelected() && !bt10min.isSelected()) {
            // Guardamos en GA que no se ha seleccionado tiempo
            try {
                SharedPreferences multiPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                int iduser = multiPref.getInt("iduser",0);
                // The missing duration is reported to Google Analytics as an exception event
                // tagged with this class and method name; no Java exception is thrown.
                GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyFairTime.java", "click_send",
                        "No se ha seleccionado tiempo", getApplicationContext(), iduser + "");
            } catch (GAException e) {
                e.printStackTrace();
            }

            // Mostramos un mensaje
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_layout,
                            (ViewGroup) findViewById(R.id.toast_layout));

            TextView text = (TextView) layout.findViewById(R.id.tv_toast);

            text.setText(R.string.select_time);
            final Toast mytoast = new Toast(getBaseContext());
            mytoast.setView(layout);
            mytoast.setGravity(Gravity.CENTER, 0, 0);
            mytoast.setDuration(Toast.LENGTH_LONG);

            mytoast.show();
            //Set the countdown to display the toast
            CountDownTimer toastCountDown;
            // onTick fires about once a second over 5000 ms and onFinish fires at the end. Each
            // call shows the same toast again, which keeps it on screen longer than a single
            // LENGTH_LONG period.
            toastCountDown = new CountDownTimer(5000 /*Millisec*/, 1000 /*Interval*/) {
                public void onTick(long millisUntilFinished) {mytoast.show();}
                public void onFinish() {mytoast.show();}
            };
            toastCountDown.start();
        } else {
            // Creamos el objeto datos oferta
            AdvertisementQueryJSON aquery= new AdvertisementQueryJSON();

            // Recogemos los parametros
            time = 0;
            // Defaults: not social and interest 0. time is always overwritten below, because this
            // branch is only reached when one duration is selected.
            issocial = false;
            int interest_id = 0;
            // Only a view with id bt_feel counts as social; a tap from any other view that calls
            // this handler, such as bt_win, sends a non-social request.
            if (v.getId() == R.id.bt_feel) {
                issocial = true;
            }

            // Durations are sent in seconds: 3 minutes gives 180, 5 gives 300 and 10 gives 600.
            // The click handlers keep one view selected at a time, so only one of these three
            // assignments applies.
            if (bt3min.isSelected()) {
                time = 180;
            }

            if (bt5min.isSelected()) {
                time = 300;
            }

            if (bt10min.isSelected()) {
                time = 600;
            }

            // getSelectedItem returns the displayed string, so the blank entry at index 0 comes
            // back as "".
            String interest=(String)spininterest.getSelectedItem();

            ProfileCastingUtilsEncode encoder = new ProfileCastingUtilsEncode(getBaseContext());

            // An empty selection maps to 0, and any other label goes through encode_interest,
            // which turns the localised name into a numeric id. interest_id stays 0 on the empty
            // path, so the later assignment from interest_id gives the same value.
            if (interest.equals("")) {
                aquery.InterestField_id=0;
            } else {
                interest_id = encoder.encode_interest(interest);
                aquery.InterestField_id=interest_id;
            }

            // Recuperamos el user id
            SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
            // Read again from preferences at send time; it falls back to 0 like the other lookups.
            int user_id = sharedPreferences.getInt("iduser", 0);

            // Rellenamos el objeto datos oferta
            aquery.app_user_id = user_id;
            aquery.InterestField_id = interest_id;
            aquery.is_social = issocial;
            aquery.time = time;

            ObjectMapper mapper = new ObjectMapper();

            // Llamar a activity offer
            if (issocial) {
                // Social and non-social sends are logged under different event names to both
                // AppsFlyer and Google Analytics before navigation. An analytics failure is only
                // printed, so the intent below still starts.
                AppsFlyerLib.trackEvent(getApplicationContext(), "ENGAGEMENT_START_SOCIAL", null);
                try {
                    SharedPreferences multiPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                    int iduser = multiPref.getInt("iduser",0);
                    GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendEvent("FAIRTIME", "EVENT", "ENGAGEMENT_START_SOCIAL", null, getApplicationContext(), iduser + "");
                } catch (GAException e) {
                    e.printStackTrace();
                }
            } else {
                AppsFlyerLib.trackEvent(getApplicationContext(), "ENGAGEMENT_START", null);
                try {
                    SharedPreferences multiPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                    int iduser = multiPref.getInt("iduser",0);
                    GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendEvent("FAIRTIME", "EVENT", "ENGAGEMENT_START", null, getApplicationContext(), iduser + "");
                } catch (GAException e) {
                    e.printStackTrace();
                }
            }
            // MyOffers receives the choices as extras: interest_id (int), is_social (boolean) and
            // time (int, in seconds). This activity is not finished, so it stays on the back stack
            // beneath MyOffers.
            Intent intent = new Intent(this, MyOffers.class);
            intent.putExtra("interest_id", interest_id);
            intent.putExtra("is_social", issocial);
            intent.putExtra("time", time);
            startActivity(intent);
        }

	}

    /**
     * Shows the custom_dialog layout in an alert that has a single OK button that dismisses it.
     */
    public void openCustomDialog(View v){
        LayoutInflater li = LayoutInflater.from(this);
        // Inflated without a parent because the AlertDialog supplies the container; layout
        // parameters on the XML root are therefore not applied.
        View promptsView = li.inflate(R.layout.custom_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set custom_dialog view to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        // setCancelable(false) stops back presses and outside taps from closing the dialog, so
        // only the positive button dismisses it.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(R.string.btn_aceptar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.dismiss();
                            }
                        })
        ;

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /* Task to get fulljson profile */
    private class TaskGetProfile extends AsyncTask<String, Integer, Boolean> {

        /**
         * Base address from utils.Constants; doInBackground adds the method name and user id to it
         * as path segments.
         */
        private String URL = utils.Constants.URL;
        /**
         * resp and respStr are written on the background thread and read in onPostExecute on the
         * main thread, and AsyncTask makes those writes visible there. Both stay null when the
         * request throws.
         */
        private HttpResponse resp;
        private String respStr;

        @Override
        protected Boolean doInBackground(String... params) {

            boolean resul = true;

            HttpClient httpClient = new DefaultHttpClient();
            // Expects exactly one parameter, the user id as a string; onCreate always passes one.
            String userid=params[0];
            // The request path ends in the method name and the user id, so for base URL U and user
            // 42 it reads U/fullProfile/42.
            String  metodo= "fullProfile";
            HttpGet del;

            if ("false".equals("true"))
            {

                del = new HttpGet(URL + "/auth/" + metodo + "/" + userid);
            }
            else
            {
                // Hacemos una llamada a la API sin autentificar
                del = new HttpGet(URL + "/" + metodo + "/" + userid);
            }

            try {
                resp = httpClient.execute(del);
                respStr = EntityUtils.toString(resp.getEntity());

            } catch(Exception e) {
                resul = false;
            }

            return resul;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            ProfileJSON pf = null;
            // result is tested first here and again at the start of the status check below, so
            // resp and respStr, which are null after a failed request, are never read in that
            // case.
            if (result) {
                jsonstringperfil=respStr;

                    // Recogemos el json y lo convertimos en un ProfileJSON
                    ObjectMapper mapper = new ObjectMapper();
                    // Lets a bare JSON value fill a field declared as an array or collection, e.g.
                    // "x" is read as ["x"] instead of failing the parse.
                    mapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
                    try {
                        // A body that fails to parse leaves pf null. Even a 2xx response then goes
                        // to the not-found branch, and so does a 404 whose body happens to parse.
                        pf = mapper.readValue(jsonstringperfil, ProfileJSON.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            // Codigo entre 200 y 299 y perfil legible. OK!
            if (result && resp.getStatusLine().getStatusCode() >= 200 && resp.getStatusLine().getStatusCode() < 300 && pf != null)  {

                    // Guardamos el profile_id en preferencias
                    SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // commit writes synchronously and returns once the value is stored, so
                    // profile_id is in preferences before decoding starts.
                    editor.putInt("profile_id", pf.profile_id);
                    editor.commit();

                    boolean ftime = sharedPreferences.getBoolean("FirstTime", true);

                    // Cargamos las tablas y decodificamos el perfil
                    ProfileCastingUtilsDecode pfdecode = new ProfileCastingUtilsDecode(getBaseContext());

                    // Inicializar las tablas
                    pfdecode.init_tables();

                    // Decodificar el perfil y guardar
                    pfdecode.convert(pf);
                } else {
                    // Guardamos en GA que no se ha encontrado el perfil.
                    try {
                        SharedPreferences multiPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                        int iduser = multiPref.getInt("iduser",0);
                        // Reported alike whether the request threw, returned a status outside
                        // 200–299 or had an unparseable body; the message does not tell these
                        // cases apart.
                        GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyFairTime.java", "TaskGetProfile",
                                "Perfil no encontrado", getApplicationContext(), iduser + "");
                    } catch (GAException e) {
                        e.printStackTrace();
                    }

                    // Mostramos un mensaje
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast_layout,
                            (ViewGroup) findViewById(R.id.toast_layout));

                    TextView text = (TextView) layout.findViewById(R.id.tv_toast);

                    text.setText(R.string.profile_not_found);
                    // Unlike the other toasts in this class, this one keeps the default gravity
                    // and has no countdown, so it is shown once for LENGTH_LONG.
                    Toast toast = new Toast(getBaseContext());
                    toast.setView(layout);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();
            }
        }
    }

    /* Task to get application user status */
    private class TaskGetStatus extends AsyncTask<String, Integer, Boolean> {

        /**
         * Same base address as TaskGetProfile; here the path ends in appUser/status and the user
         * id, e.g. U/appUser/status/42.
         */
        private String URL = utils.Constants.URL;
        private HttpResponse resp;
        private String respStr;

        @Override
        protected Boolean doInBackground(String... params) {

            boolean resul = true;

            HttpClient httpClient = new DefaultHttpClient();
            String userid=params[0];
            String  metodo= "appUser/status";
            HttpGet del;

            if ("false".equals("true"))
            {
                del = new HttpGet(URL + "/auth/" + metodo + "/" + userid);
            }
            else
            {
                // Hacemos una llamada a la API sin autentificar

                del = new HttpGet(URL + "/" + metodo + "/" + userid);
            }

            try {
                resp = httpClient.execute(del);
                respStr = EntityUtils.toString(resp.getEntity());

            } catch(Exception e) {
                resul = false;
            }

            return resul;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {

                // Codigo entre 200 y 299. OK!
                if (resp.getStatusLine().getStatusCode() >= 200 && resp.getStatusLine().getStatusCode() < 300)  {

                    // The body must be exactly the name of a StatusType constant, such as LOCKED;
                    // valueOf matches case-sensitively and throws IllegalArgumentException for any
                    // other text, including surrounding quotes or whitespace.
                    StatusType userStatus = StatusType.valueOf(respStr);

                    // An empty message means nothing is left for the shared toast after the
                    // switch.
                    String message = "";

                    // Every case except LOCKED and default disables btwin; btfeel is never
                    // disabled here, so social sends stay available. Every case except
                    // NOT_PAYMENT_DETAILS and default also reports the status to Google Analytics.
                    switch (userStatus) {
                        case NOT_PAYMENT_DETAILS:
                            btwin.setEnabled(false);
                            SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                            // Reads the stored daily limit, 0 when absent, and formats it with two
                            // decimals: 12.5 becomes 12.50. The decimal separator follows the
                            // default locale, so it may print as 12,50.
                            float dailymaxmoney = sharedPreferences.getFloat("dailymaxmoney", 0);
                            String money = String.format("%.2f", dailymaxmoney);
                            // The amount sits between the two resource strings, with a space
                            // before it and nothing after, so any spacing after the amount must
                            // come from status_messages_06bis.
                            message = getResources().getString(R.string.status_messages_06) + " " + money + getResources().getString(R.string.status_messages_06bis);
                            break;
                        // The bank-detail statuses that follow share one pattern: an analytics
                        // report with a short reason, btwin disabled and a status-specific message
                        // string for the toast after the switch.
                        case NOT_PAYMENT_DETAILS_AC04:
                            // Guardamos en GA el estado
                            try {
                                SharedPreferences multiPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                                int iduser = multiPref.getInt("iduser",0);
                                GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyFairTime.java", "TaskGetStatus",
                                        "Cuenta bancaria no válida", getApplicationContext(), iduser + "");
                            } catch (GAException e) {
                                e.printStackTrace();
                            }
                            btwin.setEnabled(false);
                            message = getResources().getString(R.string.status_messages_07);
                            break;
                        case NOT_PAYMENT_DETAILS_AC06:
                            // Guardamos en GA el estado
                            try {
                                SharedPreferences multiPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                                int iduser = multiPref.getInt("iduser",0);
                                GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyFairTime.java", "TaskGetStatus",
                                        "Cuenta bancaria no válida", getApplicationContext(), iduser + "");
                            } catch (GAException e) {
                                e.printStackTrace();
                            }
                            btwin.setEnabled(false);
                            message = getResources().getString(R.string.status_messages_08);
                            break;
                        case NOT_PAYMENT_DETAILS_CNOR:
                            // Guardamos en GA el estado
                            try {
                                SharedPreferences multiPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                                int iduser = multiPref.getInt("iduser",0);
                                GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyFairTime.java", "TaskGetStatus",
                                        "Cuenta bancaria no válida", getApplicationContext(), iduser + "");
                            } catch (GAException e) {
                                e.printStackTrace();
                            }
                            btwin.setEnabled(false);
                            message = getResources().getString(R.string.status_messages_12);
                            break;
                        case NOT_PAYMENT_DETAILS_RC01:
                            // Guardamos en GA el estado
                            try {
                                SharedPreferences multiPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                                int iduser = multiPref.getInt("iduser",0);
                                GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyFairTime.java", "TaskGetStatus",
                                        "Cuenta bancaria no válida", getApplicationContext(), iduser + "");
                            } catch (GAException e) {
                                e.printStackTrace();
                            }
                            btwin.setEnabled(false);
                            message = getResources().getString(R.string.status_messages_14);
                            break;
                        // Same pattern as the cases above; only the analytics reason and the
                        // message resource change.
                        case NOT_PAYMENT_DETAILS_BE01:
                            // Guardamos en GA el estado
                            try {
                                SharedPreferences multiPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                                int iduser = multiPref.getInt("iduser",0);
                                GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyFairTime.java", "TaskGetStatus",
                                        "No está reconocido como titular de la cuenta bancaria", getApplicationContext(), iduser + "");
                            } catch (GAException e) {
                                e.printStackTrace();
                            }
                            btwin.setEnabled(false);
                            message = getResources().getString(R.string.status_messages_09);
                            break;
                        case NOT_PAYMENT_DETAILS_BE06:
                            // Guardamos en GA el estado
                            try {
                                SharedPreferences multiPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                                int iduser = multiPref.getInt("iduser",0);
                                GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyFairTime.java", "TaskGetStatus",
                                        "No está reconocido como titular de la cuenta bancaria", getApplicationContext(), iduser + "");
                            } catch (GAException e) {
                                e.printStackTrace();
                            }
                            btwin.setEnabled(false);
                            message = getResources().getString(R.string.status_messages_10);
                            break;
                        case NOT_PAYMENT_DETAILS_BE07:
                            // Guardamos en GA el estado
                            try {
                                SharedPreferences multiPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                                int iduser = multiPref.getInt("iduser",0);
                                GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyFairTime.java", "TaskGetStatus",
                                        "No ha informado su dirección", getApplicationContext(), iduser + "");
                            } catch (GAException e) {
                                e.printStackTrace();
                            }
                            btwin.setEnabled(false);
                            message = getResources().getString(R.string.status_messages_11);
                            break;
                        case NOT_PAYMENT_DETAILS_MD07:
                            // Guardamos en GA el estado
                            try {
                                SharedPreferences multiPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                                int iduser = multiPref.getInt("iduser",0);
                                GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyFairTime.java", "TaskGetStatus",
                                        "No está reconocido como titular de la cuenta bancaria", getApplicationContext(), iduser + "");
                            } catch (GAException e) {
                                e.printStackTrace();
                            }
                            btwin.setEnabled(false);
                            message = getResources().getString(R.string.status_messages_13);
                            break;
                        case NOT_PAYMENT_DETAILS_RR03:
                            // Guardamos en GA el estado
                            try {
                                SharedPreferences multiPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                                int iduser = multiPref.getInt("iduser",0);
                                GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyFairTime.java", "TaskGetStatus",
                                        "No ha informado su nombre o dirección", getApplicationContext(), iduser + "");
                            } catch (GAException e) {
                                e.printStackTrace();
                            }
                            btwin.setEnabled(false);
                            message = getResources().getString(R.string.status_messages_15);
                            break;
                        // Daily-engagement, daily-money and monthly-money limits also disable
                        // btwin, each with its own analytics reason and message.
                        case DAY_LIMIT_ENGAGEMENTS:
                            // Guardamos en GA el estado
                            try {
                                SharedPreferences multiPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                                int iduser = multiPref.getInt("iduser",0);
                                GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyFairTime.java", "TaskGetStatus",
                                        "Superado límite de engagements diarios", getApplicationContext(), iduser + "");
                            } catch (GAException e) {
                                e.printStackTrace();
                            }
                            btwin.setEnabled(false);
                            message = getResources().getString(R.string.status_messages_03);
                            break;
                        case DAY_LIMIT_MONEY:
                            // Guardamos en GA el estado
                            try {
                                SharedPreferences multiPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                                int iduser = multiPref.getInt("iduser",0);
                                GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyFairTime.java", "TaskGetStatus",
                                        "Superado límite de dinero diario", getApplicationContext(), iduser + "");
                            } catch (GAException e) {
                                e.printStackTrace();
                            }
                            btwin.setEnabled(false);
                            message = getResources().getString(R.string.status_messages_04);
                            break;
                        case MONTH_LIMIT_MONEY:
                            // Guardamos en GA el estado
                            try {
                                SharedPreferences multiPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                                int iduser = multiPref.getInt("iduser",0);
                                GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyFairTime.java", "TaskGetStatus",
                                        "Superado límite de dinero mensual", getApplicationContext(), iduser + "");
                            } catch (GAException e) {
                                e.printStackTrace();
                            }
                            btwin.setEnabled(false);
                            message = getResources().getString(R.string.status_messages_05);
                            break;
                        // A locked user gets the message in a separate, shorter toast and is sent
                        // to the login screen instead of staying here; btwin is left unchanged
                        // because the activity closes.
                        case LOCKED:
                            // Guardamos en GA el estado
                            try {
                                SharedPreferences multiPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                                int iduser = multiPref.getInt("iduser",0);
                                GoogleAnalyticsLib.getInstance(getResources().getString(R.string.ga_property_id)).sendException("FAIRTIME", "MyFairTime.java", "TaskGetStatus",
                                        "Usuario bloqueado", getApplicationContext(), iduser + "");
                            } catch (GAException e) {
                                e.printStackTrace();
                            }
                            message = getResources().getString(R.string.status_messages_02);

                            // Mostramos el toast de informacion
                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(R.layout.toast_layout,
                                    (ViewGroup) findViewById(R.id.toast_layout));

                            TextView text = (TextView) layout.findViewById(R.id.tv_toast);

                            text.setText(message);
                            final Toast mytoast = new Toast(getBaseContext());
                            mytoast.setView(layout);
                            mytoast.setGravity(Gravity.CENTER, 0, 0);
                            mytoast.setDuration(Toast.LENGTH_LONG);

                            mytoast.show();
                            //Set the countdown to display the toast
                            CountDownTimer toastCountDown;
                            // With a 2500 ms total and a 1000 ms interval, the toast is re-shown
                            // at about 0, 1 and 2 seconds and once more when the timer finishes.
                            toastCountDown = new CountDownTimer(2500 /*Millisec*/, 1000 /*Interval*/) {
                                public void onTick(long millisUntilFinished) {mytoast.show();}
                                public void onFinish() {mytoast.show();}
                            };
                            toastCountDown.start();
                            // Ya se ha mostrado: que no se repita abajo
                            message = "";

                            // Llamada al Login
                            Intent myIntent = new Intent(MyFairTime.this, com.elrebex.fairtime.IntroLoginActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK starts login as
                            // the root of a fresh task and removes this activity and everything
                            // beneath it, so back cannot return here.
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(myIntent);
                            finish();
                            break;
                        // Any other status leaves btwin enabled and message empty, so no toast is
                        // shown.
                        default:
                            break;
                    }

                    // Mostrar el mensaje
                    if (message != "") {
                        // Reached for every status that set a message other than LOCKED. Here the
                        // toast is re-shown each second for 10000 ms, the longest display in this
                        // class.
                        LayoutInflater inflater = getLayoutInflater();
                        View layout = inflater.inflate(R.layout.toast_layout,
                                (ViewGroup) findViewById(R.id.toast_layout));

                        TextView text = (TextView) layout.findViewById(R.id.tv_toast);

                        text.setText(message);
                        final Toast mytoast = new Toast(getBaseContext());
                        mytoast.setView(layout);
                        mytoast.setGravity(Gravity.CENTER, 0, 0);
                        mytoast.setDuration(Toast.LENGTH_LONG);

                        mytoast.show();
                        //Set the countdown to display the toast
                        CountDownTimer toastCountDown;
                        toastCountDown = new CountDownTimer(10000 /*Millisec*/, 1000 /*Interval*/) {
                            public void onTick(long millisUntilFinished) {mytoast.show();}
                            public void onFinish() {mytoast.show();}
                        };
                        toastCountDown.start();
                    }
                }
            }
        }
    }
}
