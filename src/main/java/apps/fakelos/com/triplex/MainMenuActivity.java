/*
 * Runs the main menu. Offline games start straight from button handlers, while online play, scores
 * and account settings go through Google sign-in, Firebase Auth and the shared
 * WebsocketService.webSocket. Each online button records its choice in pressedButton, shows a
 * waiting dialog, and then either sends a JSON command built with Gson or starts a new
 * WebsocketService. Server replies arrive as strings through the EventBus subscriber onEvent into
 * listener, which branches on the reply and on pressedButton. The cached Firebase user is
 * refreshed in onStart and after sign-in, sign-out and delete. onCreate must run first, because it
 * sets metrics, auth, pressedButton and mGoogleApiClient, which the other handlers use.
 */
package apps.fakelos.com.triplex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import apps.fakelos.com.triplex.MyClasses.ConnectMessages;
import apps.fakelos.com.triplex.MyClasses.FirebaseRegisterMessages;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.gson.Gson;
import com.lb.auto_fit_textview.AutoResizeTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainMenuActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener{

    /**
     * Set to the newest menu activity in onCreate so it can be reached statically; nothing here
     * clears it.
     */
    public static MainMenuActivity instance;
    /**
     * Rebuilt on every playerVsComputer call; each level button cancels it before launching the
     * game.
     */
    public Dialog radioButtonDialog=null;
    private AlertDialog dialogGameType;
    /**
     * Kept as fields so the OK and cancel listeners created inside changeName and
     * setNicknameGoogleAccount can close the dialog they belong to.
     */
    private Dialog changeNameDialog=null,nicknameDialog=null;
    /**
     * Each createWaitingConnectDialog call replaces this reference without closing the previous
     * dialog, so it only points at the newest one; every dismiss site checks it for null first.
     */
    public Dialog waitingConnectDialog=null;
    /**
     * Filled from the default display width when a multiplayer flow starts, and later sent as the
     * WIDTH extra to OnlineGameActivity.
     */
    private int displayWidth;
    /**
     * Static and rebuilt in onCreate; used by signIn, revokeAccess and both Google sign-out paths.
     */
    private static GoogleApiClient mGoogleApiClient;
    private FirebaseAuth auth;
    private Gson gson=new Gson();
    private Intent shareIntent;
    /**
     * Remembers which menu action started the current online flow. It is START after onCreate and
     * CANCEL after back or a cancelled dialog. listener calls equals on it, so it must be non-null
     * before any reply arrives; onCreate sets it before startConnection.
     */
    private PressedButton pressedButton=null;
    /**
     * Request code that onActivityResult matches to recognise the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;
    private FirebaseUser user;
    private GoogleSignInOptions gso;
    /**
     * Last name typed in either the nickname or the rename dialog. It prefills the next dialog, so
     * a rejected name can be edited, and it is the name applied after NAME_REGISTERED_OK or
     * RENAME_OK.
     */
    private String requestedName=null;
    /**
     * Filled in onCreate; its density goes to OnlineGameActivity and ChooseColorActivity as the
     * DENSITY extra.
     */
    private DisplayMetrics metrics=null;
    private AlertDialog settingsDialog=null;

    /**
     * Values that listener and firebaseAuthWithGoogle use to decide what a connection or sign-in
     * result should lead to.
     */
    private enum PressedButton {
        MULTIPLAYER,
        SCORES,
        SETTINGS,
        CANCEL,
        START
    };

    /**
     * Renames account.
     */
    private void changeName(){
        // Reuses the other_player_score layout, so its name field and its OK and cancel buttons
        // act as the rename form.
        changeNameDialog = new Dialog(this);
        changeNameDialog.setTitle(getString(R.string.writeNewName));
        changeNameDialog.setContentView(R.layout.other_player_score);
        final EditText editText = (EditText) changeNameDialog.findViewById(R.id.editTextName_OtherScore);
        Button ok = (Button) changeNameDialog.findViewById(R.id.buttonOK),
                cancel=  (Button) changeNameDialog.findViewById(R.id.cancel_button);
        if (requestedName!=null) editText.setText(requestedName);

        changeNameDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                // With CANCEL recorded, a later "Connection Established" reply only closes the
                // waiting dialog instead of reopening account screens.
                pressedButton=PressedButton.CANCEL;
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestedName = editText.getText().toString();
                // Accepts only ASCII letters and digits, 3 to 20 characters. "ab" fails and shows
                // the short-name toast; "abc_1" passes the length checks but fails the pattern and
                // shows the character toast; an empty field fails both and shows the short-name
                // toast.
                if (requestedName.matches("[A-Za-z0-9]+") && requestedName.length()>=3 && requestedName.length()<=20){
                    ConnectMessages connectMessages=new ConnectMessages();
                    // The wanted name goes in the type field, with the current display name, email
                    // and uid alongside. listener handles the server's RENAME_OK or RENAME_EXIST
                    // reply.
                    connectMessages.setType(requestedName);
                    connectMessages.setName(user.getDisplayName());
                    connectMessages.setEmail(user.getEmail());
                    connectMessages.setId(user.getUid());
                    connectMessages.setCommand("RENAME");
                    // Relies on an open socket and a non-null user. settings only reaches this
                    // dialog for a signed-in user, either through an already open socket or after
                    // "Connection Established" arrives with SETTINGS.
                    WebsocketService.webSocket.sendText(gson.toJson(connectMessages));
                    changeNameDialog.dismiss();
                    // The waiting dialog stays up until the reply. RENAME_OK reaches
                    // updateUser(false, ...), which closes it; RENAME_EXIST closes it and reopens
                    // this dialog with the rejected name prefilled.
                    createWaitingConnectDialog();
                }else {
                    if (requestedName.length()<3){
                        showToast(getString(R.string.error_short_name));
                    }else  if (requestedName.length()>20){
                        showToast(getString(R.string.error_long_name));
                    }else showToast(getString(R.string.error_incorrect_character_password));
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls cancel rather than dismiss so the cancel listener above runs and records
                // CANCEL.
                changeNameDialog.cancel();
            }
        });
        changeNameDialog.show();
    }

    /**
     * Create dialog with options for the current account.
     */
    private void createCurrentAccountDialog(){
        // Lists the account actions for a signed-in user; reached from settings directly or from
        // listener under SETTINGS.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainMenuActivity.this);
        builder.setTitle(getString(R.string.accountSettings));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pressedButton=PressedButton.CANCEL;
                dialogInterface.dismiss();
            }
        });
        // Items come from R.array.dialog_items in order: index 0 renames and index 1 deletes; any
        // other index does nothing.
        builder.setItems(R.array.dialog_items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        changeName();
                        dialog.dismiss();
                        break;
                    case 1:
                        deleteAccount();
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling, rather than dismissing, routes the negative button through the
                // cancel listener so CANCEL is recorded.
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Creates Dialog to wait for moment.
     */
    private void createWaitingConnectDialog(){
        // Builds a fresh loading dialog on each call; callers later close it through the
        // waitingConnectDialog field.
        waitingConnectDialog = new Dialog(MainMenuActivity.this);
        waitingConnectDialog.setContentView(R.layout.loading_panel);
        waitingConnectDialog.setTitle(R.string.pleaseWait);
        waitingConnectDialog.setCancelable(true);
        // Cancelling the wait closes an open socket, which abandons the pending request. The next
        // online action then finds the socket closed and starts a new WebsocketService.
        waitingConnectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (WebsocketService.webSocket!=null && WebsocketService.webSocket.isOpen()){
                    WebsocketService.webSocket.sendClose();
                }
                dialogInterface.dismiss();
            }
        });
        waitingConnectDialog.show();
    }

    /**
     * Deletes account.
     */
    private void deleteAccount(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainMenuActivity.this);
        builder.setMessage(getString(R.string.confirmMessageDelete));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Reads the current Firebase user again instead of trusting the cached field.
                user = auth.getCurrentUser();
                SharedPreferences preferences=getSharedPreferences("IdToken", Context.MODE_PRIVATE);
                // Reauthenticates with the Google ID token that firebaseAuthWithGoogle saved in
                // preferences file "IdToken" under key "IdToken", falling back to an empty string
                // if none was stored.
                AuthCredential credential= GoogleAuthProvider.getCredential(preferences.getString("IdToken",""),null);
                user.reauthenticate(credential).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                          @Override
                                                                          public void onComplete(@NonNull Task<Void> task) {
                                                                              // The delete is started from the reauthentication
                                                                              // callback whatever that step's outcome, and only
                                                                              // the delete task's result is checked.
                                                                              user.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                  @Override
                                                                                  public void onComplete(@NonNull Task<Void> task) {
                                                                                      if (task.isSuccessful()) {
                                                                                          // After Firebase removes the account, the server is
                                                                                          // told with a DELETE command carrying the uid. Its
                                                                                          // DELETE_OK reply makes listener sign out of
                                                                                          // Firebase and Google and then revoke access.
                                                                                          ConnectMessages connectMessages=new ConnectMessages();
                                                                                          connectMessages.setType("person");
                                                                                          connectMessages.setName(user.getDisplayName());
                                                                                          connectMessages.setId(user.getUid());
                                                                                          connectMessages.setCommand("DELETE");
                                                                                          WebsocketService.webSocket.sendText(gson.toJson(connectMessages));
                                                                                      }else showToast( task.getException().getLocalizedMessage());
                                                                                  }
                                                                              });
                                                                          }
                                                                      }
                );
                // The confirmation closes at once; the outcome is reported later by a toast.
                dialog.cancel();
            }

        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Signs in in Firebase with Google
     * @param account
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // The Google ID token becomes a Firebase credential and is also stored so deleteAccount
        // can reauthenticate later.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        storePreferences("IdToken",account.getIdToken());
        auth = FirebaseAuth.getInstance();// Initialize Firebase Auth

        // The listener is bound to this activity, so the Tasks API drops it if the activity stops
        // before sign-in completes.
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // The user is refreshed before branching, so the MULTIPLAYER and SCORES
                        // paths below read the new account's name and uid.
                        user=auth.getCurrentUser();
                        if (task.isSuccessful()) {
                            // Multiplayer sends LOGIN_REGISTER and leaves the waiting dialog from
                            // onActivityResult open. listener then handles the reply: LOGIN_OK
                            // opens the online game and NOT_REGISTERED asks for a nickname.
                            if (pressedButton.equals(PressedButton.MULTIPLAYER) ) {
                                ConnectMessages connectMessages=new ConnectMessages();
                                connectMessages.setType("person");
                                connectMessages.setName(user.getDisplayName());
                                connectMessages.setId(user.getUid());
                                connectMessages.setCommand("LOGIN_REGISTER");
                                WebsocketService.webSocket.sendText(gson.toJson(connectMessages));

                            } else if (pressedButton.equals(PressedButton.SCORES)) {
                                if (waitingConnectDialog != null) waitingConnectDialog.dismiss();
                                Intent intent = new Intent(MainMenuActivity.this, ScoreTabHandlerActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("NAME", user.getDisplayName());
                                startActivity(intent);
                                finish();
                            }else if (waitingConnectDialog!=null) waitingConnectDialog.dismiss();
                        } else {
                            // A failed Firebase sign-in closes the wait and shows a generic error;
                            // user already holds whatever getCurrentUser returned.
                            if (waitingConnectDialog!=null) waitingConnectDialog.dismiss();
                            showToast(getString(R.string.unexpectedError));
                        }
                    }
                });
    }

    /** Is internet connected? */
    private boolean isNetworkAvailable() {
        // Returns false when no network is active; multiplayer, scores, settings and
        // startConnection use it to skip server work.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Deletes Google Account
     */
    private void revokeAccess() {
        // Runs only after the Google sign-out in the DELETE_OK branch succeeds. It closes the
        // waiting dialog whatever the result, and shows the deleted toast only on success.
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        if (waitingConnectDialog!=null) waitingConnectDialog.dismiss();
                        if (status.isSuccess()) {
                            showToast(getString(R.string.accountDeleted));
                        }
                    }
                });
    }

    /**
     * Asks a signed-in Google user who has no registered game name to choose one; listener opens
     * it on NOT_REGISTERED, NAME_EXISTS and EXISTS, and prefills the last rejected name.
     */
    private void setNicknameGoogleAccount(){
        nicknameDialog = new Dialog(this);
        nicknameDialog.setTitle(getString(R.string.setNickname));
        nicknameDialog.setContentView(R.layout.other_player_score);
        final EditText editText = (EditText) nicknameDialog.findViewById(R.id.editTextName_OtherScore);
        Button ok = (Button) nicknameDialog.findViewById(R.id.buttonOK),
                cancel=  (Button) nicknameDialog.findViewById(R.id.cancel_button);
        if (requestedName!=null) editText.setText(requestedName);

        // Cancelling sends CANCEL_NEW_NAME with the uid and the last typed name, which is null if
        // nothing was typed yet, and replaces the waiting dialog with a new one.
        nicknameDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                if(waitingConnectDialog!=null) waitingConnectDialog.dismiss();
                createWaitingConnectDialog();
                FirebaseRegisterMessages deleteFromDatabaseIfHasBeenCanceled = new FirebaseRegisterMessages();
                deleteFromDatabaseIfHasBeenCanceled.setName(requestedName);
                deleteFromDatabaseIfHasBeenCanceled.setId(user.getUid());
                deleteFromDatabaseIfHasBeenCanceled.setCommand("CANCEL_NEW_NAME");
                WebsocketService.webSocket.sendText(gson.toJson(deleteFromDatabaseIfHasBeenCanceled));
                dialogInterface.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                requestedName = editText.getText().toString();
                // Same rule as changeName: 3 to 20 ASCII letters or digits, with a toast naming
                // the first failed check.
                if (requestedName.matches("[A-Za-z0-9]+") && requestedName.length()>=3 && requestedName.length()<=20){
                    createWaitingConnectDialog();
                    FirebaseRegisterMessages setNameinDatabase = new FirebaseRegisterMessages();
                    setNameinDatabase.setName(requestedName);
                    setNameinDatabase.setId(user.getUid());
                    // MAY_PUT_NEW_NAME asks the server to reserve the name. NAME_REGISTERED_OK
                    // then makes updateUser(true, requestedName) set the display name and open the
                    // online game; NAME_EXISTS or EXISTS reopens this dialog.
                    setNameinDatabase.setCommand("MAY_PUT_NEW_NAME");
                    WebsocketService.webSocket.sendText(gson.toJson(setNameinDatabase));
                    nicknameDialog.dismiss();
                }else {
                    if (requestedName.length()<3){
                        showToast(getString(R.string.error_short_name));
                    }else  if (requestedName.length()>20){
                        showToast(getString(R.string.error_long_name));
                    }else showToast(getString(R.string.error_incorrect_character_password));
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel goes through the cancel listener, so the server is sent CANCEL_NEW_NAME.
                nicknameDialog.cancel();
            }
        });
        nicknameDialog.show();
    }

    /**
     * Starts Google SignIn
     */
    private void signIn() {
        // The wait is closed before the Google account picker opens; onActivityResult shows a new
        // one when the picker returns.
        if (waitingConnectDialog!=null) waitingConnectDialog.dismiss();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**store Preferences
     * @param dest @param value */
    private void storePreferences(String dest,String value){
        // Each key lives in its own preferences file with the same name, so readers must pass the
        // name twice, as playerVsComputer does with "GameType". apply writes in the background.
        SharedPreferences preferences = getSharedPreferences(dest, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString(dest, value);
        editor.apply();
    }

    /**
     * Updates user name.
     * @param rename
     * @param displayName
     */
    private void updateUser(final boolean rename, String displayName) {
        // Sets the Firebase display name. With rename true, reached after nickname registration or
        // a reply starting with "User", it then opens OnlineGameActivity; with false, after
        // RENAME_OK, it only reports the rename.
        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder().setDisplayName(displayName).build();
        user = auth.getCurrentUser();
        user.updateProfile(profileUpdates)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (waitingConnectDialog!=null) waitingConnectDialog.dismiss();
                        if (task.isSuccessful()) {
                            if (rename){
                                showToast(getString(R.string.accountLoggingIn));
                                Intent intent=new Intent(MainMenuActivity.this, OnlineGameActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // metrics comes from onCreate, and displayWidth was filled when
                                // the multiplayer flow began in multiplayer or in listener.
                                intent.putExtra("DENSITY", metrics.density);
                                intent.putExtra("WIDTH",displayWidth);
                                intent.putExtra("NAME",user.getDisplayName());
                                intent.putExtra("ID",user.getUid());
                                startActivity(intent);
                                // Finishing the menu with CLEAR_TOP leaves the online game as the
                                // task's top screen.
                                finish();
                            }else  showToast(getString(R.string.accountRenamed));
                        } else {
                            showToast(getString(R.string.somethingIsWrong));
                        }
                    }
                });

    }

    /**
     * Chooses game modifications.
     * @param view
     */
    public void chooseGameType(android.view.View view){
        // Shows the game variant picker; each button stores its variant under "GameType" and
        // closes the picker.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        android.view.View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_game_type,
                (ViewGroup) findViewById(R.id.relativeLayout));
        Button buttonClassic = (Button) dialogLayout.findViewById(R.id.buttonClassic),
                buttonInGame = (Button) dialogLayout.findViewById(R.id.buttonΙnGame),
                buttonThreStones = (Button) dialogLayout.findViewById(R.id.buttonThreeStone);

        buttonClassic.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // The stored value is read by playerVsComputer and playerVsPlayer; only
                // "ThreeStones" and "InGame" get their own activities, so "Classic" falls through
                // to the default.
                storePreferences("GameType","Classic");
                dialogGameType.cancel();
            }
        });
        buttonInGame.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                storePreferences("GameType","InGame");
                dialogGameType.cancel();
            }
        });
        buttonThreStones.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                storePreferences("GameType","ThreeStones");
                dialogGameType.cancel();
            }
        });

        builder.setView(dialogLayout);
        dialogGameType = builder.create();
        // The window is made non-focusable before show so showing the dialog does not reset the
        // activity's system UI visibility. The activity's flags are then copied to the dialog, and
        // the flag is cleared afterwards so the buttons accept input.
        dialogGameType.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialogGameType.show();
        dialogGameType.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        dialogGameType.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Opens class AboutActivity
     * @param v
     */
    public void information(android.view.View v){
        // Opens AboutActivity on top of the menu without finishing it.
        Intent i = new Intent(this,AboutActivity.class);
        startActivity(i);
    }

    /**
     * Handles every server or connection string received through onEvent. It switches to the UI
     * thread because the handlers touch dialogs and start activities, and it compares exact
     * strings except for the "User" prefix.
     */
    public void listener(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new connection resumes whichever action was waiting for it, according to
                // pressedButton.
                if (message.equals("Connection Established")){
                    if (pressedButton.equals(PressedButton.MULTIPLAYER) ){
                        Display display = getWindowManager().getDefaultDisplay();
                        displayWidth=display.getWidth();
                        // A signed-in player logs in with LOGIN right away; otherwise Google
                        // sign-in runs, and firebaseAuthWithGoogle then sends LOGIN_REGISTER.
                        if (user!=null){
                            ConnectMessages connectMessages=new ConnectMessages();
                            connectMessages.setType("person");
                            connectMessages.setName(user.getDisplayName());
                            connectMessages.setId(user.getUid());
                            connectMessages.setCommand("LOGIN");
                            WebsocketService.webSocket.sendText(gson.toJson(connectMessages));
                        }else  signIn();
                    }else if (pressedButton.equals(PressedButton.SCORES)) {
                        // Scores only needs a signed-in user, so it opens the scores screen or
                        // starts sign-in.
                        if(user != null) {
                            if (waitingConnectDialog!=null) waitingConnectDialog.dismiss();
                            Intent intent = new Intent(MainMenuActivity.this, ScoreTabHandlerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("NAME", user.getDisplayName());
                            startActivity(intent);
                            finish();
                        } else  signIn();
                    } else if (pressedButton.equals(PressedButton.SETTINGS)) {
                        if(waitingConnectDialog!=null) waitingConnectDialog.dismiss();
                        createCurrentAccountDialog();
                    } else if (pressedButton.equals(PressedButton.CANCEL)) {
                        if (waitingConnectDialog!=null) waitingConnectDialog.dismiss();
                    } else if (pressedButton.equals(PressedButton.START)) {
                        if (waitingConnectDialog!=null) waitingConnectDialog.dismiss();
                    }
                }else if (message.equals("LOGIN_OK")){
                    // LOGIN_OK is acted on only during a multiplayer flow, and opens the online
                    // game with density, width, name and uid.
                    if (pressedButton.equals(PressedButton.MULTIPLAYER)) {
                        if (waitingConnectDialog != null) waitingConnectDialog.dismiss();
                        Display display = getWindowManager().getDefaultDisplay();
                        displayWidth = display.getWidth();
                        Intent intent = new Intent(MainMenuActivity.this, OnlineGameActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("DENSITY", metrics.density);
                        intent.putExtra("WIDTH", displayWidth);
                        intent.putExtra("NAME", user.getDisplayName());
                        intent.putExtra("ID", user.getUid());
                        startActivity(intent);
                        finish();
                    }
                }else if (message.equals("NOT_REGISTERED")){
                    if (waitingConnectDialog!=null) waitingConnectDialog.dismiss();
                    setNicknameGoogleAccount();
                }else if (message.equals("NAME_REGISTERED_OK")){
                    // The name reserved through MAY_PUT_NEW_NAME becomes the display name, and the
                    // online game opens.
                    updateUser(true,requestedName);//put name of play to the class user
                }else if (message.startsWith("User")){
                    updateUser(true,message);
                }else if(message.equals("NAME_EXISTS")){
                    if (waitingConnectDialog!=null) waitingConnectDialog.dismiss();
                    showToast(getString(R.string.nameExist));
                    setNicknameGoogleAccount();
                }else if (message.equals("EXISTS")){
                    if (waitingConnectDialog!=null) waitingConnectDialog.dismiss();
                    showToast(getString(R.string.nameExist));
                    setNicknameGoogleAccount();
                }else if(message.equals("RENAME_EXIST")){
                    if (waitingConnectDialog!=null) waitingConnectDialog.dismiss();
                    showToast(getString(R.string.nameExist));
                    changeName();
                }else if(message.equals("RENAME_OK")){
                    updateUser(false,requestedName);
                }else if (message.equals("DELETE_OK")){
                    if (waitingConnectDialog!=null) waitingConnectDialog.dismiss();
                    auth.signOut();
                    user=auth.getCurrentUser();
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(@NonNull Status status) {
                                    if (!status.isSuccess()){
                                        showToast(getString(R.string.unexpectedError));
                                    }else revokeAccess();
                                }
                            });
                }else if (message.equals("LOGIN_USED")){
                    if (waitingConnectDialog!=null) waitingConnectDialog.dismiss();
                    showToast(getString(R.string.tryAgainLater));
                }else if (message.equals("failedServer")) {
                    if (!pressedButton.equals(PressedButton.START)){
                        if (waitingConnectDialog!=null) waitingConnectDialog.dismiss();
                        showToast(getString(R.string.failedServer));
                    }
                }else if (message.equals("onCloseFrame")) {
                    showToast(getString(R.string.accountLogOut));
                }
            }
        });
    }

    /**
     * Starts online game
     * @param view
     */
    public void multiplayer(android.view.View view){
        // Three cases with network. With an open socket and a signed-in user, LOGIN is sent at
        // once. With an open socket and no user, sign-in starts. With no open socket, a new
        // WebsocketService is created and listener continues on "Connection Established".
        if (isNetworkAvailable()){
            pressedButton= PressedButton.MULTIPLAYER;
            if (WebsocketService.webSocket!=null && WebsocketService.webSocket.isOpen()){
                Display display = getWindowManager().getDefaultDisplay();
                displayWidth=display.getWidth();//display width
                if (user!=null){
                    createWaitingConnectDialog();
                    ConnectMessages connectMessages=new ConnectMessages();
                    connectMessages.setType("person");
                    connectMessages.setName(user.getDisplayName());
                    connectMessages.setId(user.getUid());
                    connectMessages.setCommand("LOGIN");
                    WebsocketService.webSocket.sendText(gson.toJson(connectMessages));
                } else { createWaitingConnectDialog();signIn(); }
            } else {
                // The flow pauses here; displayWidth is filled later in listener's "Connection
                // Established" branch.
                new WebsocketService();
                createWaitingConnectDialog();
            }
        }else showToast(getString(R.string.noInternetConnection));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A waiting dialog covers the Firebase sign-in that follows. A failed or cancelled Google
        // sign-in closes it and shows the cancelled toast.
        if (requestCode == RC_SIGN_IN) {
            createWaitingConnectDialog();
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                if(waitingConnectDialog!=null) waitingConnectDialog.dismiss();
                showToast(getString(R.string.processCanceled));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the menu first. CANCEL is then recorded, the bus subscription removed so
        // later replies no longer reach listener, and an open socket closed.
        super.onBackPressed();
        pressedButton=PressedButton.CANCEL;
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        if (WebsocketService.webSocket!=null &&  WebsocketService.webSocket.isOpen()){
            WebsocketService.webSocket.sendClose();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Receives Google API client connection failures, which the client routes here because it
        // is auto-managed with this activity as listener.
        showToast(getString(R.string.connection_error));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        // Metrics are captured before any handler can put their density into an intent.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        instance=this;
        // START has to be set before startConnection so a reply from that connection takes
        // listener's quiet branches.
        pressedButton=PressedButton.START;
        startConnection();
        EventBus.getDefault().register(this);//EventBus
        // Resets the counter to "0" on every menu creation, stored as a string in its own
        // preferences file.
        storePreferences("counterForInterstitial","0");//CounterForInterstitial

        // auth and the Google client built below are used by every sign-in, sign-out and delete
        // path. enableAutoManage ties the client's connection to this activity's lifecycle and
        // reports failures to onConnectionFailed.
        auth=FirebaseAuth.getInstance();
        // GoogleSignOptions
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();
        // GoogleApiClient
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(MainMenuActivity.this, MainMenuActivity.this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if still registered, since onBackPressed may already have done so.
        if(EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers on the posting thread by default, so listener moves its work to the UI
     * thread; null events are ignored.
     */
    @Subscribe
    public void onEvent(String event){
        if (event!=null) listener(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the cached user each time the menu becomes visible, so sign-ins or deletions
        // made elsewhere are picked up.
        user=auth.getCurrentUser();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Starts offline game player vs computer
     * @param v
     */
    public void playerVsComputer(View v){
        // Offers three difficulty levels; each launches ChooseColorActivity with STATE 1, LEVEL 1,
        // 2 or 3, the screen density, and the stored game type.
        radioButtonDialog = new Dialog(this);
        radioButtonDialog.setContentView(R.layout.choose_level);
        radioButtonDialog.setTitle(R.string.titleDifficultyRadioButton);
        radioButtonDialog.setCancelable(true);
        radioButtonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        RadioButton easy = (RadioButton) radioButtonDialog.findViewById(R.id.easy_RadioButton),
                medium = (RadioButton) radioButtonDialog.findViewById(R.id.medium_RadioButton),
                hard = (RadioButton) radioButtonDialog.findViewById(R.id.hard_RadioButton);
        SharedPreferences preferencesGameType=getSharedPreferences("GameType", Context.MODE_PRIVATE);
        // The game type is read once when the dialog is built and is an empty string if
        // chooseGameType was never used.
        final String game=preferencesGameType.getString("GameType","");
        easy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the launch, and the menu stays underneath because it is
                // not finished.
                radioButtonDialog.cancel();
                Intent intent=new Intent(getApplicationContext(),ChooseColorActivity.class);
                intent.putExtra("STATE",1);
                intent.putExtra("LEVEL",1);
                intent.putExtra("DENSITY",metrics.density);
                intent.putExtra("GAME",game);
                startActivity(intent);
            }
        });

        medium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonDialog.cancel();
                Intent intent=new Intent(getApplicationContext(),ChooseColorActivity.class);
                intent.putExtra("STATE",1);
                intent.putExtra("LEVEL",2);
                intent.putExtra("DENSITY",metrics.density);
                intent.putExtra("GAME",game);
                startActivity(intent);
            }
        });

        hard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonDialog.cancel();
                Intent intent=new Intent(getApplicationContext(),ChooseColorActivity.class);
                intent.putExtra("STATE",1);
                intent.putExtra("LEVEL",3);
                intent.putExtra("DENSITY",metrics.density);
                intent.putExtra("GAME",game);
                startActivity(intent);
            }
        });
        radioButtonDialog.show();
    }

    /**
     * Starts offline game player vs player
     * @param v
     */
    public void playerVsPlayer(View v){
        Display display = getWindowManager().getDefaultDisplay();

        // The raw display width is passed as WIDTH to whichever offline activity is chosen.
        int width=display.getWidth();
        SharedPreferences preferencesGameType=getSharedPreferences("GameType", Context.MODE_PRIVATE);
        final String game=preferencesGameType.getString("GameType","");
        // "ThreeStones" and "InGame" select their own activities; "Classic", an empty value or
        // anything else opens OfflineGameActivity. Every branch passes red as EXTRA_COLORS, STATE
        // 2 and LEVEL 0.
        if (game.equals("ThreeStones")){
            Intent intent=new Intent(this,OfflineThreeStonesGameActivity.class);
            intent.putExtra("EXTRA_COLORS",Color.RED);
            intent.putExtra("WIDTH",width);
            intent.putExtra("STATE",2);
            intent.putExtra("LEVEL",0);
            startActivity(intent);
        }else if (game.equals("InGame")){
            Intent intent=new Intent(this,OfflineInGameActivity.class);
            intent.putExtra("EXTRA_COLORS",Color.RED);
            intent.putExtra("WIDTH",width);
            intent.putExtra("STATE",2);
            intent.putExtra("LEVEL",0);
            startActivity(intent);
        }else{
            Intent intent=new Intent(this,OfflineGameActivity.class);
            intent.putExtra("EXTRA_COLORS",Color.RED);
            intent.putExtra("WIDTH",width);
            intent.putExtra("STATE",2);
            intent.putExtra("LEVEL",0);
            startActivity(intent);
        }
    }

    /**
     * Goes to play store page
     * @param view
     */
    public  void rate(android.view.View view){
        // The market scheme needs a Play Store app. If none can handle it,
        // ActivityNotFoundException makes it fall back to the store's web page in a browser.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=apps.fakelos.com.triplex")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=apps.fakelos.com.triplex")));
        }
    }

    /**
     * Starts activity ScoreTabHandlerActivity
     * @param view
     */
    public void scores(android.view.View view){
        // With an open socket, a signed-in user goes straight to scores and an unsigned one to
        // sign-in. Otherwise a new connection is opened and listener continues under SCORES.
        if (isNetworkAvailable()){
            pressedButton= PressedButton.SCORES;
            if (WebsocketService.webSocket!=null && WebsocketService.webSocket.isOpen()){
                if(user != null) {
                        Intent intent = new Intent(MainMenuActivity.this, ScoreTabHandlerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("NAME", user.getDisplayName());
                        startActivity(intent);
                        // Sign-in without a waiting dialog; firebaseAuthWithGoogle opens the
                        // scores screen once Firebase accepts the account.
                        finish();
                    } else  signIn();
            }else {
                new WebsocketService();
                createWaitingConnectDialog();
            }
        }else showToast(getString(R.string.noInternetConnection));
    }

    /**
     * Creates select account dialog.
     * @param view
     */
    public  void settings(android.view.View view){
        // Reuses radio_button_dialog and relabels its two radio buttons as the change-account and
        // current-account choices.
        if (isNetworkAvailable()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater=getLayoutInflater();
            android.view.View dialogView=inflater.inflate(R.layout.radio_button_dialog,null);
            RadioButton changeAccount=  (RadioButton) dialogView.findViewById(R.id.randomOpponent_RadioButton),
                    currentAccount = (RadioButton) dialogView.findViewById(R.id.inviteOpponent_RadioButton);
            changeAccount.setText(getString(R.string.radioButton_changeAccount));
            // A signed-in user is signed out of Google and Firebase, then sent to the picker.
            // pressedButton is not changed here, so firebaseAuthWithGoogle acts on whatever value
            // it already held, for example only closing the wait under START or CANCEL.
            changeAccount.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    settingsDialog.dismiss();
                    if (user!=null){
                        createWaitingConnectDialog();
                        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                                new ResultCallback<Status>() {
                                    @Override
                                    public void onResult(@NonNull Status status) {
                                        if (waitingConnectDialog!=null) waitingConnectDialog.dismiss();
                                        if ( !status.isSuccess()){
                                            showToast(status.getStatusMessage());
                                        }else {
                                            auth = FirebaseAuth.getInstance();
                                            auth.signOut();
                                            user=auth.getCurrentUser();
                                            signIn();
                                        }
                                    }
                                });
                    } else signIn();
                }
            });

            currentAccount.setText(getString(R.string.radioButton_currentAccount));
            // Needs network and a signed-in user. With an open socket, the account dialog opens
            // directly; otherwise it opens after listener receives "Connection Established" under
            // SETTINGS.
            currentAccount.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    settingsDialog.dismiss();
                    if (isNetworkAvailable()){
                        pressedButton=PressedButton.SETTINGS;
                        if (user!=null){
                            if (WebsocketService.webSocket==null || !WebsocketService.webSocket.isOpen()){
                                new WebsocketService();
                                createWaitingConnectDialog();
                            }else createCurrentAccountDialog();
                        }else showToast(getString(R.string.signInFirst));
                    } else showToast(getString(R.string.noInternetConnection));
                }
            });

            AutoResizeTextView titleView = (AutoResizeTextView) dialogView.findViewById(R.id.textView_Radio_Title);// Enables auto resize for TextView
            titleView.setText(getString(R.string.button_settings));

            builder.setView(dialogView);
            // A view that already has a parent cannot be added elsewhere, so the title is detached
            // from the inflated layout before becoming the custom title.
            if (titleView.getParent() != null) ((ViewGroup) titleView.getParent()).removeView(titleView);
            builder.setCustomTitle(titleView);
            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    // Cancelling the settings dialog records CANCEL so a pending connection reply
                    // only closes the wait.
                    pressedButton=PressedButton.CANCEL;
                }
            });

            settingsDialog = builder.create();
            settingsDialog.show();
        }else showToast(getString(R.string.noInternetConnection));
    }

    // Share this app
    public void share(android.view.View view){
        // Builds a plain-text share with the app name as subject and the share message followed by
        // the store page address, shown through a chooser.
        String shareMessage = getString(R.string.shareMessage);
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage+"https://play.google.com/store/apps/details?id=apps.fakelos.com.triplex");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.shareVia)));
    }

    /**
     * Shows Toast with message
     * @param message
     */
    public void showToast(final String message){
        // Posts to the UI thread so Firebase, Google API and listener callbacks can all call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainMenuActivity.this,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Creates communication with the server
    public void startConnection(){
        // Starts a WebsocketService only when a network is available and no open socket exists; it
        // shows no waiting dialog, and its replies are handled under whatever pressedButton holds.
        if (isNetworkAvailable()){
            if (WebsocketService.webSocket==null || WebsocketService.webSocket.isOpen()==false){
                new WebsocketService();
            }
        }
    }
}
