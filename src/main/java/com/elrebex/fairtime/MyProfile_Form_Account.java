/*
 * Collects a user's name, surname, NIF and bank account for payments, checks them, and saves them
 * to the server. onCreate fills the form from ProfileSingleton. The go_settings_finished button
 * handler validates the fields and builds the shared paymentdetails payload. It then starts
 * TaskPutAccount when the singleton already holds a NIF, otherwise TaskPostAccount. On a 2xx reply
 * either task copies the payload back into ProfileSingleton and moves to MySettings or
 * MyProfile_Form_Finished, depending on the "comes_from_settings" flag in MY_SHARED_PREF. Every
 * validation or network failure is reported to the analytics helper and shown in a custom toast.
 */
package com.elrebex.fairtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aeat.valida.Validador;

import java.io.IOException;

import models.PaymentDetailsJSON;
import models.ProfileSingleton;

import org.apache.commons.validator.routines.checkdigit.IBANCheckDigit;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.iban4j.IbanFormatException;
import org.iban4j.IbanUtil;
import org.iban4j.InvalidCheckDigitException;
import org.iban4j.UnsupportedCountryException;

import utils.GAException;
import utils.GoogleAnalyticsLib;

public class MyProfile_Form_Account extends Activity {

 /**
  * Form fields bound in onCreate; go_settings_finished concatenates the six account fields, from
  * et_country to et_accountnumber, into one IBAN string.
  */
 EditText et_name,et_surname,et_dni,et_country,et_ibandc,et_entidad,et_oficina,et_dc,et_accountnumber;

 
 
 /**
  * Sets up the screen and pre-fills the form from ProfileSingleton; each field is only written
  * when the matching profile value is non-null, so a profile that is not loaded leaves the form
  * empty.
  */
 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_my_profile__form__account);
 
  // Replaces the standard action bar content with the app's centred custom layout.
  getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
     getActionBar().setCustomView(R.layout.layout_actionbar_center);  
     
     
     // Records the page visit; a GAException is only printed, so analytics failures never block
     // the form.
     try {
   GoogleAnalyticsLib g = GoogleAnalyticsLib.getInstance(getResources().getString(
     R.string.ga_property_id));
   g.sendPageVisited("FAIRTIME", "MyProfile_Form_Account", this);
  } catch (GAException e1) {
   e1.printStackTrace();
  }
  
     
  et_name = (EditText)findViewById(R.id.et_name);
  et_surname = (EditText)findViewById(R.id.et_surname);
  et_dni = (EditText)findViewById(R.id.et_dni);
  et_country = (EditText)findViewById(R.id.account_country);
  et_ibandc = (EditText)findViewById(R.id.iban);
  et_entidad = (EditText)findViewById(R.id.et_entidad);
  et_oficina = (EditText)findViewById(R.id.et_oficina);
  et_dc = (EditText)findViewById(R.id.et_dc);
  et_accountnumber = (EditText)findViewById(R.id.et_accountnumber);
  
  //Pote provocar algunha incidencia que non estexa o perfil cargado 
  
  if(ProfileSingleton.getInstance().getName()!=null)
  {
   et_name.setText(ProfileSingleton.getInstance().getName());
  }
  if(ProfileSingleton.getInstance().getSurname()!=null)
  {
   et_surname.setText(ProfileSingleton.getInstance().getSurname());
  }
  if(ProfileSingleton.getInstance().getNif()!=null)
  {
   et_dni.setText(ProfileSingleton.getInstance().getNif());
  }
  // Splits the stored IBAN at fixed offsets: chars 2-3 check digits, 4-7 entity, 8-11 office,
  // 12-13 control digits, the rest account number. It needs at least 14 characters; for a
  // 24-character IBAN the account number gets the last 10. The first two characters are not
  // written to any field here.
  if(ProfileSingleton.getInstance().getIban()!=null)
  {
   et_ibandc.setText(ProfileSingleton.getInstance().getIban().substring(2, 4));
   et_entidad.setText(ProfileSingleton.getInstance().getIban().substring(4, 8));
   et_oficina.setText(ProfileSingleton.getInstance().getIban().substring(8, 12));
   et_dc.setText(ProfileSingleton.getInstance().getIban().substring(12,14));
   et_accountnumber.setText(ProfileSingleton.getInstance().getIban().substring(14));
  }
  
  
  
 }


 /**
  * Payload shared between go_settings_finished, which fills it before starting a task, and the
  * tasks, which serialize it in the background and copy it into ProfileSingleton on success.
  */
 PaymentDetailsJSON paymentdetails;
 
 /**
  * Set by go_settings_finished; error_message holds the text of the last failing check, which is
  * the one shown in the toast.
  */
 boolean error = false;
 String error_message="";

 
 /**
  * Creates the payment details on the server with a JSON POST to the sendPayment endpoint;
  * onPostExecute reports the outcome on the UI thread.
  */
 public class TaskPostAccount extends AsyncTask<String, Integer, Boolean> {
  
  private HttpResponse resp;
  private String URL = utils.Constants.URL;
  private String respStr;
  
  @Override
  protected Boolean doInBackground(String... arg0) {

   // Stays true unless any exception escapes the request, so true only means a response was
   // received, not that it was a success status.
   boolean resul = true;
   String metodo = "sendPayment";
   // Fixed to "false", so the request always goes to URL + "/sendPayment" without the "/auth"
   // prefix.
   String esseguro = "false"; 
   
   SharedPreferences pref = MyProfile_Form_Account.this.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
   int user_id = pref.getInt("iduser", 0);  
   
   HttpClient httpClient = new DefaultHttpClient();
   HttpPost post;
   
   if(esseguro.equals("true")){
    
    post = new HttpPost(URL+"/auth/"+metodo);
    
    post.setHeader("content-type", "application/json"); 
    
   }
   else{
    post = new HttpPost(URL+"/"+metodo);
    post.setHeader("content-type", "application/json"); 
   }
   
   try {
    
    // send post
    ObjectMapper mapper = new ObjectMapper();
    // If Jackson serialization throws, the exception is printed and jsonstring stays empty, so the
    // request is still sent with an empty body.
    String jsonstring="";
    try {
     jsonstring = mapper.writeValueAsString(paymentdetails);
    } catch (JsonGenerationException e1) {
     e1.printStackTrace();
    } catch (JsonMappingException e1) {
     e1.printStackTrace();
    } catch (IOException e1) {
     e1.printStackTrace();
    }
    // The body is sent as UTF-8 bytes, matching the JSON content-type header set above.
    ByteArrayEntity entity = new ByteArrayEntity(jsonstring.getBytes("UTF8"));
    
    post.setEntity(entity);
    // The reply body is read right away into respStr so onPostExecute can search it for the
    // server's duplicate-IBAN message.
    resp = httpClient.execute(post);
    respStr = EntityUtils.toString(resp.getEntity());

   } catch (Exception e) {
    // Any failure in sending or reading leaves resp and respStr possibly unset; onPostExecute
    // relies on resul being false to avoid reading them.
    resul = false;

   }
   
   return resul;
       
  }

  /**
   * Runs on the UI thread after doInBackground and chooses between three outcomes: saved,
   * duplicate IBAN, or connection error.
   */
  protected void onPostExecute(Boolean resul) {
      
   // resul is tested first so the && short-circuits before resp is dereferenced when the request
   // threw; only 200-299 counts as saved.
   if (resul && resp.getStatusLine().getStatusCode()>=200 && resp.getStatusLine().getStatusCode()<300)
    { 
     
     // Copies the saved values into ProfileSingleton so the next go_settings_finished sees a NIF
     // and sends a PUT instead of a POST.
     ProfileSingleton.getInstance().setName(paymentdetails.name);
     ProfileSingleton.getInstance().setSurname(paymentdetails.surname);
     ProfileSingleton.getInstance().setNif(paymentdetails.nif);
     ProfileSingleton.getInstance().setIban(paymentdetails.iban);
     
     SharedPreferences pref = MyProfile_Form_Account.this.getSharedPreferences(
       "MY_SHARED_PREF", Context.MODE_PRIVATE);
     
     // "comes_from_settings" defaults to false and "first_time_account" defaults to true, so a
     // missing key means the finished screen plus the first-save toast.
     boolean isfromsettings = pref.getBoolean("comes_from_settings", false);
     
     boolean isFirstTimeAccount = pref.getBoolean("first_time_account", true);
     // Shows the first-save message; this task does not change the "first_time_account" flag.
     if(isFirstTimeAccount)
     {
      //toast perfil gardado
      
      LayoutInflater inflater = getLayoutInflater();
         View layout = inflater.inflate(R.layout.toast_layout,
           (ViewGroup) findViewById(R.id.toast_layout));
         TextView tv = (TextView)layout.findViewById(R.id.tv_toast);
         tv.setText(R.string.first_time_account);
         Toast toast = new Toast(getBaseContext());
         toast.setView(layout);
         toast.setDuration(Toast.LENGTH_LONG);
         toast.show();

     }
     
     
     // When the form was opened from settings, the flag is reset before returning, so a later
     // visit from elsewhere ends on the finished screen.
     if(isfromsettings)
     {
      SharedPreferences pref2 = MyProfile_Form_Account.this.getSharedPreferences(
        "MY_SHARED_PREF", Context.MODE_PRIVATE);

      SharedPreferences.Editor editor = pref2.edit();
       editor.putBoolean("comes_from_settings", false);
       editor.commit();
    
      Intent intent = new Intent(MyProfile_Form_Account.this,MySettings.class);
      // NEW_TASK plus CLEAR_TASK replaces the whole task, so Back cannot return to this form after
      // a save.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      MyProfile_Form_Account.this.startActivity(intent);
     }
     else
     {
      Intent intent = new Intent(MyProfile_Form_Account.this,MyProfile_Form_Finished.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      MyProfile_Form_Account.this.startActivity(intent);
     }
    }
    else
    {    
     // A non-2xx reply, or any reply whose body contains this exact server message, is treated as
     // a duplicate IBAN; matching is case-sensitive substring search.
     if(resul && respStr.contains("Iban not valid because two people have it"))
     {
      try {
       SharedPreferences sharedPrefs =
         getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);  
       int app_user_id = sharedPrefs.getInt("iduser",0);
       
       GoogleAnalyticsLib g;
       g = GoogleAnalyticsLib.getInstance(getResources().getString(
         R.string.ga_property_id));
       g.sendException("FAIRTIME", "MyProfile_Form_Account.java", "TaskPostAccount", "IBAN duplicado", 
         getApplicationContext(), ""+app_user_id);
       
      } catch (GAException e1) {
       e1.printStackTrace();
      }
      //toast IBAN duplicado
         LayoutInflater inflater = getLayoutInflater();
         View layout = inflater.inflate(R.layout.toast_layout,
           (ViewGroup) findViewById(R.id.toast_layout));
         TextView tv = (TextView)layout.findViewById(R.id.tv_toast);
         tv.setText(R.string.iban_duplicated);
         final Toast toast = new Toast(getBaseContext());
         toast.setView(layout);
         toast.setDuration(Toast.LENGTH_LONG);
         toast.show();
         
        // Calls show() again on each tick, about once a second for 5000 ms, and once more at the
        // end, so the duplicate warning stays visible past one LENGTH_LONG period.
        CountDownTimer t = new CountDownTimer(5000, 1000)
         {

          public void onTick(long millisUntilFinished)
          {
              toast.show();
          }

          public void onFinish()
          {
              toast.show();
          }

         };
         t.start();
     }
     else
     {
      // Covers thrown requests and any non-2xx reply without the duplicate message; all of them
      // are reported as a connection error.
      try {
       SharedPreferences sharedPrefs =
         getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);  
       int app_user_id = sharedPrefs.getInt("iduser",0);
       
       GoogleAnalyticsLib g;
       g = GoogleAnalyticsLib.getInstance(getResources().getString(
         R.string.ga_property_id));
       g.sendException("FAIRTIME", "MyProfile_Form_Account.java", "TaskPostAccount", "Error de conexión", 
         getApplicationContext(), ""+app_user_id);
       
      } catch (GAException e1) {
       e1.printStackTrace();
      }
      
      //toast error de conexión co servidor
      LayoutInflater inflater = getLayoutInflater();
         View layout = inflater.inflate(R.layout.toast_layout,
           (ViewGroup) findViewById(R.id.toast_layout));
         TextView tv = (TextView)layout.findViewById(R.id.tv_toast);
         tv.setText(getString(R.string.conexion_error));
         Toast toast = new Toast(getBaseContext());
         toast.setView(layout);
         toast.setDuration(Toast.LENGTH_LONG); 
         toast.show();
     }

    }    
   }
  }
 
 /**
  * Updates existing payment details with a JSON PUT; the body and result handling mirror
  * TaskPostAccount except for the URL and the first-time flag.
  */
 public class TaskPutAccount extends AsyncTask<String, Integer, Boolean> {
  
  private HttpResponse resp;
  private String URL = utils.Constants.URL;
  private String respStr;
  
  @Override
  protected Boolean doInBackground(String... arg0) {

   boolean resul = true;
   String metodo = "putPayment";
   String esseguro = "false";  
   
   SharedPreferences pref = MyProfile_Form_Account.this.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
   int user_id = pref.getInt("iduser", 0);  
   
   HttpClient httpClient = new DefaultHttpClient();
   HttpPut put;
   
   if(esseguro.equals("true")){
    put = new HttpPut(URL+"/auth/"+metodo+"/"+user_id);
    
    put.setHeader("content-type", "application/json"); 
    
   }
   else{
    // Appends the user id from MY_SHARED_PREF to the path, for example URL + "/putPayment/42"; a
    // missing id falls back to 0.
    put = new HttpPut(URL+"/"+metodo+"/"+user_id);
    put.setHeader("content-type", "application/json"); 
   }
   
   try {
    
    // send put
    ObjectMapper mapper = new ObjectMapper();
    String jsonstring="";
    try {
     jsonstring = mapper.writeValueAsString(paymentdetails);
    } catch (JsonGenerationException e1) {
     e1.printStackTrace();
    } catch (JsonMappingException e1) {
     e1.printStackTrace();
    } catch (IOException e1) {
     e1.printStackTrace();
    }
    ByteArrayEntity entity = new ByteArrayEntity(jsonstring.getBytes("UTF8"));
    
    put.setEntity(entity);
    resp = httpClient.execute(put);
    respStr = EntityUtils.toString(resp.getEntity());

   } catch (Exception e) {
    resul = false;

   }
   
   return resul;
       
  }

  protected void onPostExecute(Boolean resul) {
      
   // Same rule as the POST task: only a received reply with status 200-299 updates the profile.
   if (resul && resp.getStatusLine().getStatusCode()>=200 && resp.getStatusLine().getStatusCode()<300)
    { 
     
     ProfileSingleton.getInstance().setName(paymentdetails.name);
     ProfileSingleton.getInstance().setSurname(paymentdetails.surname);
     ProfileSingleton.getInstance().setNif(paymentdetails.nif);
     ProfileSingleton.getInstance().setIban(paymentdetails.iban);
     
     SharedPreferences pref = MyProfile_Form_Account.this.getSharedPreferences(
       "MY_SHARED_PREF", Context.MODE_PRIVATE);
     
     boolean isfromsettings = pref.getBoolean("comes_from_settings", false);
     
     boolean isFirstTimeAccount = pref.getBoolean("first_time_account", true);
     
     if(isFirstTimeAccount)
     {
      //toast perfil gardado
      
      LayoutInflater inflater = getLayoutInflater();
         View layout = inflater.inflate(R.layout.toast_layout,
           (ViewGroup) findViewById(R.id.toast_layout));
         TextView tv = (TextView)layout.findViewById(R.id.tv_toast);
         tv.setText(R.string.first_time_account);
         Toast toast = new Toast(getBaseContext());
         toast.setView(layout);
         toast.setDuration(Toast.LENGTH_LONG);
         toast.show();
      
      // Clears "first_time_account" after showing the toast, so later successful updates skip the
      // first-save message.
      SharedPreferences.Editor editorp = pref.edit();
      editorp.putBoolean("first_time_account",false);
      editorp.commit();
     }
     
     
     if(isfromsettings)
     {
      SharedPreferences pref2 = MyProfile_Form_Account.this.getSharedPreferences(
        "MY_SHARED_PREF", Context.MODE_PRIVATE);

      SharedPreferences.Editor editor = pref2.edit();
       editor.putBoolean("comes_from_settings", false);
       editor.commit();
    
      Intent intent = new Intent(MyProfile_Form_Account.this,MySettings.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      MyProfile_Form_Account.this.startActivity(intent);
     }
     else
     {
      Intent intent = new Intent(MyProfile_Form_Account.this,MyProfile_Form_Finished.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      MyProfile_Form_Account.this.startActivity(intent);
     }
    }
    else
    {    
     // Detected the same way as in TaskPostAccount, by a substring of the response body.
     if(resul && respStr.contains("Iban not valid because two people have it"))
     {
      try {
       SharedPreferences sharedPrefs =
         getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);  
       int app_user_id = sharedPrefs.getInt("iduser",0);
       
       GoogleAnalyticsLib g;
       g = GoogleAnalyticsLib.getInstance(getResources().getString(
         R.string.ga_property_id));
       g.sendException("FAIRTIME", "MyProfile_Form_Account.java", "TaskPutAccount", "IBAN duplicado", 
         getApplicationContext(), ""+app_user_id);
       
      } catch (GAException e1) {
       e1.printStackTrace();
      }
      //toast IBAN duplicado
         LayoutInflater inflater = getLayoutInflater();
         View layout = inflater.inflate(R.layout.toast_layout,
           (ViewGroup) findViewById(R.id.toast_layout));
         TextView tv = (TextView)layout.findViewById(R.id.tv_toast);
         tv.setText(R.string.iban_duplicated);
         final Toast toast = new Toast(getBaseContext());
         toast.setView(layout);
         toast.setDuration(Toast.LENGTH_LONG);
         toast.show();
         
        CountDownTimer t = new CountDownTimer(5000, 1000)
         {

          public void onTick(long millisUntilFinished)
          {
              toast.show();
          }

          public void onFinish()
          {
              toast.show();
          }

         };
         t.start(); 
     }
     else
     {
      // Reported under the method name "taskPutAccount", unlike "TaskPutAccount" in the duplicate
      // branch above.
      try {
       SharedPreferences sharedPrefs =
         getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);  
       int app_user_id = sharedPrefs.getInt("iduser",0);
       
       GoogleAnalyticsLib g;
       g = GoogleAnalyticsLib.getInstance(getResources().getString(
         R.string.ga_property_id));
       g.sendException("FAIRTIME", "MyProfile_Form_Account.java", "taskPutAccount", "Error de conexión", 
         getApplicationContext(), ""+app_user_id);
       
      } catch (GAException e1) {
       e1.printStackTrace();
      }
      
      //toast error de conexión co servidor
      LayoutInflater inflater = getLayoutInflater();
         View layout = inflater.inflate(R.layout.toast_layout,
           (ViewGroup) findViewById(R.id.toast_layout));
         TextView tv = (TextView)layout.findViewById(R.id.tv_toast);
         tv.setText(getString(R.string.conexion_error));
         Toast toast = new Toast(getBaseContext());
         toast.setView(layout);
         toast.setDuration(Toast.LENGTH_LONG); 
         toast.show();
     }

   }
  }
 }
 
 
 /**
  * Returns true only for a 9-character value that Validador.checkNif scores above zero; each
  * rejection is also sent to analytics with the reason.
  */
 public boolean validatedni(String dni) {

  // The length check runs before charAt(8) below, which would otherwise throw on shorter input;
  // for example "1234567Z" (8 chars) returns false here.
  if(dni.length()!=9)
  {
   {
    try {
     SharedPreferences sharedPrefs =
       getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);  
     int app_user_id = sharedPrefs.getInt("iduser",0);
     
    GoogleAnalyticsLib g;
     g = GoogleAnalyticsLib.getInstance(getResources().getString(
       R.string.ga_property_id));
     g.sendException("FAIRTIME", "MyProfile_Form_Account.java", "validatedni", "El DNI debe tener 9 caracteres", 
       getApplicationContext(), ""+app_user_id);
    } catch (GAException e1) {
    e1.printStackTrace();
   }
    return false;
   }
  }
  
  
  char letradni = dni.charAt(8);
  
  Character.toUpperCase(letradni);
  
  // The caller upper-cases the input before this call; a result of 0 or less means rejected.
  Validador validator = new Validador();
  int result = validator.checkNif(dni);
  if (result > 0) {
   System.out.println("OK");
   return true;
  } else {
   try {
    SharedPreferences sharedPrefs =
      getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);  
    int app_user_id = sharedPrefs.getInt("iduser",0);
    
    GoogleAnalyticsLib g;
    g = GoogleAnalyticsLib.getInstance(getResources().getString(
      R.string.ga_property_id));
    g.sendException("FAIRTIME", "MyProfile_Form_Account.java", "validatedni", "DNI incorrecto", 
      getApplicationContext(), ""+app_user_id);
   } catch (GAException e1) {
   e1.printStackTrace();
  }
   
   System.out.println("MAL");
   return false;
  }
  
  
 }
 
 
 

 
 /**
  * Button handler that runs every check, without stopping at the first failure, and then either
  * saves or shows one error toast.
  */
 public void go_settings_finished(View view)
 {
  
  // One flag per check: IBAN, NIF, name, surname; any true flag blocks the save.
  boolean error1 = false, error2 = false, error3 = false, error4 = false;
  
  //validate iban
  
  String ibanstring = et_country.getText().toString()+et_ibandc.getText().toString()+
    et_entidad.getText().toString()+et_oficina.getText().toString()+
    et_dc.getText().toString()+et_accountnumber.getText().toString();
  
  // The IBAN is rebuilt as country + check digits + entity + office + control digits + account,
  // with no separators, for example 2+2+4+4+2+10 = 24 characters.
  Log.d("IBAN",ibanstring);
  
  IBANCheckDigit ibancheckdigit = new IBANCheckDigit();
  
  
  try
  {
      // iban4j throws one of the three exceptions caught below for a bad format, wrong check
      // digits or an unknown country; all three are handled the same way.
      IbanUtil.validate(ibanstring);
      error1 = false;
  }
  catch (IbanFormatException ife)
  {
   try {
    

      SharedPreferences sharedPrefs =
        getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);  
      int app_user_id = sharedPrefs.getInt("iduser",0);
      
    GoogleAnalyticsLib g;
    g = GoogleAnalyticsLib.getInstance(getResources().getString(
      R.string.ga_property_id));
    g.sendException("FAIRTIME", "MyProfile_Form_Account.java", "go_settings_finished", "IBAN incorrecto", 
      getApplicationContext(), ""+app_user_id);
   } catch (GAException e1) {
   e1.printStackTrace();
  }
   // error_message is overwritten by each later failing check, so with both a bad IBAN and an
   // empty name the toast shows the name message.
   error1 = true;
   error_message=getString(R.string.tit_error_account);
  }
  catch (InvalidCheckDigitException icde)
  {
      try {
       
         SharedPreferences sharedPrefs =
           getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);  
         int app_user_id = sharedPrefs.getInt("iduser",0);
         
       GoogleAnalyticsLib g;
       g = GoogleAnalyticsLib.getInstance(getResources().getString(
         R.string.ga_property_id));
       g.sendException("FAIRTIME", "MyProfile_Form_Account.java", "go_settings_finished", "IBAN incorrecto", 
         getApplicationContext(), ""+app_user_id);
      } catch (GAException e1) {
       e1.printStackTrace();
      }
    error1 = true;
    error_message=getString(R.string.tit_error_account);
  }
  catch (UnsupportedCountryException uce)
  {
      try {
       
         SharedPreferences sharedPrefs =
           getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);  
         int app_user_id = sharedPrefs.getInt("iduser",0);
         
       GoogleAnalyticsLib g;
       g = GoogleAnalyticsLib.getInstance(getResources().getString(
         R.string.ga_property_id));
       g.sendException("FAIRTIME", "MyProfile_Form_Account.java", "go_settings_finished", "IBAN incorrecto", 
         getApplicationContext(), ""+app_user_id);
      } catch (GAException e1) {
       e1.printStackTrace();
      }
    error1 = true;
    error_message=getString(R.string.tit_error_account);
  }
  
  // An empty field still goes through validatedni and fails there on the length check, so the
  // "Introduzca un nif" branch only runs when getText() returns null.
  if(et_dni.getText() != null) {
   if(!validatedni(et_dni.getText().toString().toUpperCase()))
   {
    error2 = true;
    error_message="El nif es incorrecto";
   }
  }
  else 
  {
   try {
   
      SharedPreferences sharedPrefs =
        getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);  
      int app_user_id = sharedPrefs.getInt("iduser",0);
      
    GoogleAnalyticsLib g;
    g = GoogleAnalyticsLib.getInstance(getResources().getString(
      R.string.ga_property_id));
    g.sendException("FAIRTIME", "MyProfile_Form_Account.java", "go_settings_finished", "No se ha introducido DNI", 
      getApplicationContext(), ""+app_user_id);
   } catch (GAException e1) {
    e1.printStackTrace();
   }
   error2 = true;
   error_message="Introduzca un nif";
  }
  
  // Only an empty name is rejected; whitespace-only text has non-zero length and passes.
  if(et_name.getText() == null || et_name.getText().length() == 0)
  {
   try { 

      SharedPreferences sharedPrefs =
        getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);  
      int app_user_id = sharedPrefs.getInt("iduser",0);
      
    GoogleAnalyticsLib g;
    g = GoogleAnalyticsLib.getInstance(getResources().getString(
      R.string.ga_property_id));
    g.sendException("FAIRTIME", "MyProfile_Form_Account.java", "go_settings_finished", "No se ha introducido nombre", 
      getApplicationContext(), ""+app_user_id);
   } catch (GAException e1) {
    e1.printStackTrace();
   }
   error3 = true;
   error_message="Introduzca un nombre";  
  }
  
  // Checked last, so its message wins whenever the surname is missing.
  if(et_surname.getText() == null || et_surname.getText().length() == 0)
  {
   try {
 
      SharedPreferences sharedPrefs =
        getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);  
      int app_user_id = sharedPrefs.getInt("iduser",0);
      
    GoogleAnalyticsLib g;
    g = GoogleAnalyticsLib.getInstance(getResources().getString(
      R.string.ga_property_id));
    g.sendException("FAIRTIME", "MyProfile_Form_Account.java", "go_settings_finished", "No se ha introducido apellidos", 
      getApplicationContext(), ""+app_user_id);
   } catch (GAException e1) {
    e1.printStackTrace();
   }
   error4 = true;
   error_message="Introduzca sus apellidos"; 
  }
  
  // Stored in the field so the result outlives this call; the tasks do not read it.
  error = error1 || error2 || error3 || error4;
  
  if(!error)
  {
   //save account data

   SharedPreferences pref = MyProfile_Form_Account.this.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
   // A missing "iduser" key yields 0, which is then sent as the string "0".
   int user_id = pref.getInt("iduser", 0);
    
   // A new payload replaces any previous one before a task starts, because both tasks and their
   // onPostExecute read this field.
   paymentdetails = new PaymentDetailsJSON();
   paymentdetails.surname = et_surname.getText().toString();
   paymentdetails.name = et_name.getText().toString();
   paymentdetails.iban = ibanstring;
   paymentdetails.nif = et_dni.getText().toString(); 
   // Sent as a string, built by concatenating with the empty string.
   paymentdetails.app_user_id = ""+user_id;
   
   //Si xa existe o perfil 
   if(ProfileSingleton.getInstance().getNif()!=null)
   {
     //Update
    TaskPutAccount taskputaccount = new TaskPutAccount();
    // A non-null NIF in ProfileSingleton, set by onCreate's data source or a previous successful
    // save, marks an existing record, so it is updated.
    taskputaccount.execute();
   }
   else
   {
     //Create
    TaskPostAccount taskPostAccount = new TaskPostAccount();
    // No stored NIF means no record yet, so a new one is created.
    taskPostAccount.execute();
   }
  }
  else
  {
   // Shows only the last assigned error_message, even when several checks failed.
   LayoutInflater inflater = getLayoutInflater();
      View layout = inflater.inflate(R.layout.toast_layout,
        (ViewGroup) findViewById(R.id.toast_layout));
      TextView tv = (TextView)layout.findViewById(R.id.tv_toast);
      tv.setText(error_message);
      Toast toast = new Toast(getBaseContext());
      toast.setView(layout);
      toast.setDuration(Toast.LENGTH_LONG);
      toast.show();
  }
   

 }
}
