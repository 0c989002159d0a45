/*
 * Shows snapshots from up to four network cameras, as a four-tile grid or one camera enlarged,
 * each refreshed by its own request loop. setCamera builds each configured camera's image URL and
 * calls postToURLn, whose getCameran task downloads a frame; onPostExecute passes it to onImagen,
 * whose posted runnable stores it in CAMERAIMAGES, updates the view, saves it while recording and
 * calls postToURLn again. onPause bumps pollGeneration and cancels pending runnables so older
 * results are dropped and the loops end; onResume restarts them via setCamera. Arrow presses send
 * start and stop requests through sendPTZ, and each request retries once with digest or basic
 * credentials on a 401.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

/**
 * Per-camera state lives in parallel fields and inner classes suffixed 0 to 3, so a change to one
 * camera's loop has to be repeated in the other three; the field Camera decides which of them the
 * enlarged view and the arrow buttons act on.
 */
public class CamerasActivity extends Activity {

    /**
     * Four slots indexed by camera number. A slot is replaced only when a download returns a
     * non-null image, so a failed request leaves the last good frame, or the placeholder, on
     * screen.
     */
    private ArrayList<Drawable> CAMERAIMAGES;

    /**
     * Index of the camera shown in the single view, kept in the range 0 to 3 by the wrap-around in
     * the next and previous handlers; getCameraControl and sendPTZ read it at the moment of a
     * touch.
     */
    int Camera;
    /**
     * While true, every new frame of the displayed camera is written as a JPEG into Directory by
     * saveImages.
     */
    boolean Record;

    TextView tvTitle;
    /**
     * Folder for recorded frames, set by createFolder each time recording is switched on and read
     * by saveImages.
     */
    File Directory;

    private ImageButton imageButton;
    private ImageButton imageButton0;
    private ImageButton imageButton1;
    private ImageButton imageButton2;
    private ImageButton imageButton3;
    private TextView textViewCamera;

    private ImageButton imageButtonLeft;
    private ImageButton imageButtonRight;
    private ImageButton imageButtonUp;
    private ImageButton imageButtonDown;
    private ImageButton imageButtonNext;
    private ImageButton imageButtonPrevious;
    private ImageButton imageButtonRecord;
    private List<Object> commandlist = new ArrayList<Object>();
    private Object lockobject = new Object();

    /**
     * After setCamera these hold the full image URL of each camera, host plus port plus path, and
     * are what postToURLn passes to its download task.
     */
    private String CameraURL0;
    private String CameraPORT0;
    private String CameraURL1;
    private String CameraPORT1;
    private String CameraURL2;
    private String CameraPORT2;
    private String CameraURL3;
    private String CameraPORT3;

    /**
     * Latest download result per camera, null when the request or decode failed; written by
     * onImagen and read by the posted runnable and setImagen.
     */
    private Drawable CameraImage0;
    private Drawable CameraImage1;
    private Drawable CameraImage2;
    private Drawable CameraImage3;

    /**
     * Copied into every download task when it is created. onPause increments it, so any task
     * started earlier finds a mismatch in onPostExecute and drops its result, which also ends that
     * loop because the next request is only issued from setImagen.
     */
    private int pollGeneration;
    /**
     * Set only by onPause. It starts false, so the onResume that follows onCreate does not start a
     * second set of loops on top of the ones onCreate already began.
     */
    private boolean pollStopped;

    /**
     * Scratch values for the arrow buttons, rebuilt by getCameraControl on every touch event from
     * the current camera's entries.
     */
    private String CameraURL;
    private String CameraPTZ;
    private String CameraPORT;
    private String CameraStart;
    private String CameraStop;

    /**
     * Path part of each camera's image URL, appended after host and port in setCamera.
     */
    private String CameraCOM0;
    private String CameraCOM1;
    private String CameraCOM2;
    private String CameraCOM3;

    Button btnBack;
    Button btnAdd;
    ImageView ivConnect;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Slide-in animation for entering; finish plays the mirrored pair on the way out.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // requestWindowFeature has to run before setContentView, and setFeatureInt after it, for
        // the custom title layout to be installed.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.camerasview);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        // Four placeholders make get(0) to get(3) and set(0..3) valid before any download arrives;
        // the runnables replace entries with set, which needs the index to exist already.
        CAMERAIMAGES = new ArrayList<>();
        CAMERAIMAGES.add(getResources().getDrawable(R.drawable.backred));
        CAMERAIMAGES.add(getResources().getDrawable(R.drawable.backred));
        CAMERAIMAGES.add(getResources().getDrawable(R.drawable.backred));
        CAMERAIMAGES.add(getResources().getDrawable(R.drawable.backred));

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        imageButton = (ImageButton) findViewById(R.id.imageButton);
        imageButton0 = (ImageButton) findViewById(R.id.imageButton1);
        imageButton1 = (ImageButton) findViewById(R.id.imageButton2);
        imageButton2 = (ImageButton) findViewById(R.id.imageButton3);
        imageButton3 = (ImageButton) findViewById(R.id.imageButton4);
        imageButton0.setImageDrawable(CAMERAIMAGES.get(0));
        imageButton1.setImageDrawable(CAMERAIMAGES.get(1));
        imageButton2.setImageDrawable(CAMERAIMAGES.get(2));
        imageButton3.setImageDrawable(CAMERAIMAGES.get(3));
        textViewCamera = (TextView) findViewById(R.id.textViewCamera);
        textViewCamera.setText(getResources().getString(
                R.string.TouchACameraImage));


        imageButtonPrevious = (ImageButton) findViewById(R.id.imageButtonPrevious);
        imageButtonNext = (ImageButton) findViewById(R.id.imageButtonNext);
        imageButtonRecord = (ImageButton) findViewById(R.id.imageButtonRecord);
        imageButtonUp = (ImageButton) findViewById(R.id.imageButtonUp);
        imageButtonDown = (ImageButton) findViewById(R.id.imageButtonDown);
        imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
        imageButtonRight = (ImageButton) findViewById(R.id.imageButtonRight);

        getWindowManager().getDefaultDisplay();
        // Start in grid mode: the enlarged image and all single-camera controls stay hidden until
        // a tile is tapped.
        imageButton.setVisibility(View.INVISIBLE);
        imageButtonNext.setVisibility(View.INVISIBLE);
        imageButtonPrevious.setVisibility(View.INVISIBLE);
        imageButtonRecord.setVisibility(View.INVISIBLE);
        imageButtonUp.setVisibility(View.INVISIBLE);
        imageButtonDown.setVisibility(View.INVISIBLE);
        imageButtonLeft.setVisibility(View.INVISIBLE);
        imageButtonRight.setVisibility(View.INVISIBLE);

        Camera = 0;
        Record = false;
        // 34 = overview of all cameras, 35 = single camera view
        Globals.SelectedScreen = 34;
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setVisibility(View.INVISIBLE);
        ivConnect = (ImageView) findViewById(R.id.ivConnect);
        ivConnect.setVisibility(View.INVISIBLE);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setText("< " + getResources().getString(R.string.Back));
        tvTitle.setText(getResources().getString(R.string.Cameras));

        // Listeners and polling are set up only when AppDelegate.onAppResume returns true;
        // otherwise the screen keeps its placeholders and sends no requests.
        if (AppDelegate.onAppResume(CamerasActivity.this)) {
            setButtonClicks();

            setCamera();
        }

    }

    /**
     * Wires all taps and touches. The arrow buttons use touch listeners rather than clicks so that
     * pressing and releasing can send separate start and stop commands.
     */
    public void setButtonClicks() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                endActivity();
            }
        });

        // Tapping the enlarged image goes back to the grid. The polling loops keep running in both
        // modes, because setImagen checks the screen mode on every frame.
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Globals.SelectedScreen = 34;
                setScreen();
            }
        });

        // Each tile sets the camera index before setScreen, so the enlarged view opens on that
        // camera's cached frame.
        imageButton0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Globals.SelectedScreen = 35;
                Camera = 0;
                setScreen();
            }
        });
        imageButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Globals.SelectedScreen = 35;
                Camera = 1;
                setScreen();
            }
        });
        imageButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Globals.SelectedScreen = 35;
                Camera = 2;
                setScreen();
            }
        });
        imageButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Globals.SelectedScreen = 35;
                Camera = 3;
                setScreen();
            }
        });

        // Wraps from 0 to 3. Switching camera ends recording, resets the record icon and clears
        // the red background that saveImages sets, so a new recording needs a new press and a new
        // folder.
        imageButtonPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Camera--;
                if (Camera < 0)
                    Camera = 3;
                Record = false;
                imageButton.setBackgroundColor(Color.DKGRAY);
                imageButtonRecord.setImageResource(R.drawable.camera_record);
                setScreen();
            }
        });
        // Wraps from 3 back to 0; the rest mirrors the previous button.
        imageButtonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Camera++;
                if (Camera == 4)
                    Camera = 0;
                Record = false;
                imageButton.setBackgroundColor(Color.DKGRAY);
                imageButtonRecord.setImageResource(R.drawable.camera_record);
                setScreen();
            }
        });

        // Turning recording on creates a fresh timestamped folder first, so each recording session
        // writes into its own directory; turning it off leaves Directory as it was.
        imageButtonRecord.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Record) {
                    Record = false;
                    imageButtonRecord.setImageResource(R.drawable.camera_record);
                } else {
                    createFolder();
                    Record = true;
                    imageButtonRecord.setImageResource(R.drawable.camera_pause);
                }
            }
        });

        // PTZ buttons: start moving on press, stop on release
        imageButtonUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean consumed = false;
                // Called for every touch event, not only presses, so CameraURL and the start and
                // stop strings always belong to the camera shown at that moment; 0 picks up, 1
                // down, 2 right and 3 left.
                getCameraControl(0);

                // Only press and release are consumed; claiming the press is what makes the view
                // keep receiving the later release event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // The command is appended to the PTZ base URL with no separator added, so
                        // the stored start and stop strings must carry their own leading slash or
                        // query.
                        String cpCommand = CameraURL + CameraStart;
                        // execute() on current Android runs tasks one at a time on AsyncTask's
                        // shared serial executor, so the stop request follows the start request,
                        // and both wait behind any image download in progress.
                        new sendPTZ().execute(cpCommand);
                        consumed = true;
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        String cpCommand = CameraURL + CameraStop;
                        new sendPTZ().execute(cpCommand);
                        consumed = true;
                        break;
                    }
                    default:
                        break;
                }

                return consumed;
            }
        });

        imageButtonDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean consumed = false;
                getCameraControl(1);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        String cpCommand = CameraURL + CameraStart;
                        new sendPTZ().execute(cpCommand);
                        consumed = true;
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        String cpCommand = CameraURL + CameraStop;
                        new sendPTZ().execute(cpCommand);
                        consumed = true;
                        break;
                    }
                    default:
                        break;
                }

                return consumed;
            }
        });

        imageButtonRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean consumed = false;
                getCameraControl(2);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        String cpCommand = CameraURL + CameraStart;
                        new sendPTZ().execute(cpCommand);
                        consumed = true;
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        String cpCommand = CameraURL + CameraStop;
                        new sendPTZ().execute(cpCommand);
                        consumed = true;
                        break;
                    }
                    default:
                        break;
                }

                return consumed;
            }
        });

        imageButtonLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean consumed = false;
                getCameraControl(3);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        String cpCommand = CameraURL + CameraStart;
                        new sendPTZ().execute(cpCommand);
                        consumed = true;
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        String cpCommand = CameraURL + CameraStop;
                        new sendPTZ().execute(cpCommand);
                        consumed = true;
                        break;
                    }
                    default:
                        break;
                }

                return consumed;
            }
        });

    }

    /**
     * Builds a folder under external storage of the form Valdatia/site/camera
     * name/day-month-year/HHmmss; for example, pressing record at 14:05:09 gives a last segment of
     * 140509.
     */
    public void createFolder() {
        try {
            SimpleDateFormat DATE = new SimpleDateFormat("dd-MM-yyyy");
            String formatted_DATE = DATE.format(new Date());

            SimpleDateFormat TIME = new SimpleDateFormat("HHmmss");
            String formatted_TIME = TIME.format(new Date());

            String CAMERA = "";
            try {
                // A failed name lookup is swallowed and leaves the camera segment empty, so the
                // folder is still created.
                CAMERA = Globals.CAMERANAMEARRAY.getString(Camera);
            } catch (Exception selectedcamera) {

            }
            String extstorage = Environment.getExternalStorageDirectory()
                    .toString();
            Directory = new File(extstorage, "/Valdatia/" + Globals.SITENAME
                    + "/" + CAMERA + "/" + formatted_DATE + "/"
                    + formatted_TIME + "/");
            // mkdirs creates all missing parent folders; its result is not checked, and any
            // exception here is only logged.
            if (!Directory.isDirectory()) {
                Directory.mkdirs();
            }
        } catch (Exception e) {
            Log.w("Exception", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Writes one frame as a JPEG named after the current time to the second, so frames arriving
     * within the same second share a name and the later one replaces the earlier. The red
     * background marks the enlarged view while recording is saving.
     */
    public void saveImages(Drawable d) {
        try {
            imageButton.setBackgroundColor(Color.RED);
            SimpleDateFormat TIME = new SimpleDateFormat("HHmmss");
            String formatted_TIME = TIME.format(new Date());
            File Pic = new File(Directory, formatted_TIME + ".jpg");
            // The cast holds because setImagen only calls this when the frame came from a
            // download, which always wraps its bitmap in a BitmapDrawable.
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(Pic);
                // Quality 100 is the highest JPEG quality, trading file size for detail.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (Exception e) {
                Log.w("Exception", e.toString());
                e.printStackTrace();
            } finally {
                // Closing again in finally releases the stream when compress throws before the
                // first close.
                if (out != null)
                    try { out.close(); } catch (Exception e) { }
            }
        } catch (Exception e) {
            Log.w("Exception", e.toString());
            e.printStackTrace();
        }
    }

    public void getCameraControl(int which) {
        try {
            CameraURL = Globals.CAMERAURLARRAY.getString(Camera);
            CameraPTZ = Globals.CAMERAPTZARRAY.getString(Camera);
            CameraPORT = Globals.CAMERAPORTARRAY.getString(Camera);
            // contains, not startsWith, is used, so a scheme anywhere in the string counts as
            // present.
            if (!CameraURL.contains("http://") && !CameraURL.contains("https://")) {
                CameraURL = "http://" + CameraURL;
            }
            // A colon is added only to a non-empty port without one; an empty port leaves the
            // scheme's default port.
            if (!CameraPORT.contains(":")
                    && (!CameraPORT.equals(""))) {
                CameraPORT = ":" + CameraPORT;
            }
            // Same rule for the path: a slash is added only when it is non-empty and has none.
            if (!CameraPTZ.contains("/")
                    && (!CameraPTZ.equals(""))) {
                CameraPTZ = "/" + CameraPTZ;
            }
            CameraURL = CameraURL + CameraPORT + CameraPTZ;
            // which selects the direction; any other value leaves CameraStart and CameraStop as
            // the previous call set them.
            if (which == 0) {
                CameraStart = Globals.CAMERACTLUARRAY.getString(Camera)
                ;
                CameraStop = Globals.CAMERACTLUSARRAY.getString(Camera)
                ;
            } else if (which == 1) {
                CameraStart = Globals.CAMERACTLDARRAY.getString(Camera)
                ;
                CameraStop = Globals.CAMERACTLDSARRAY.getString(Camera)
                ;
            } else if (which == 2) {
                CameraStart = Globals.CAMERACTLRARRAY.getString(Camera)
                ;
                CameraStop = Globals.CAMERACTLRSARRAY.getString(Camera)
                ;
            } else if (which == 3) {
                CameraStart = Globals.CAMERACTLLARRAY.getString(Camera)
                ;
                CameraStop = Globals.CAMERACTLLSARRAY.getString(Camera)
                ;
            }
        } catch (Exception e) {

        }

    }

    /**
     * Switches the visible widgets between single view and grid, using the frames already cached
     * in CAMERAIMAGES, so the change shows at once instead of waiting for the next download.
     */
    public void setScreen() {
        if (Globals.SelectedScreen == 35) {
            try {
                tvTitle.setText(Globals.CAMERANAMEARRAY
                        .getString(Camera));
                // Arrows appear only when PTZ is enabled globally and this camera has a PTZ path;
                // a failed lookup skips this, leaving the arrows as they were, but the rest of the
                // switch still runs.
                if (Globals.PTZENABLED && !Globals.CAMERAPTZARRAY.getString(Camera).equals("")) {
                    imageButtonUp.setVisibility(View.VISIBLE);
                    imageButtonDown.setVisibility(View.VISIBLE);
                    imageButtonLeft.setVisibility(View.VISIBLE);
                    imageButtonRight.setVisibility(View.VISIBLE);
                } else {
                    imageButtonUp.setVisibility(View.INVISIBLE);
                    imageButtonDown.setVisibility(View.INVISIBLE);
                    imageButtonLeft.setVisibility(View.INVISIBLE);
                    imageButtonRight.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {

            }

            imageButton.setVisibility(View.VISIBLE);
            imageButton0.setVisibility(View.INVISIBLE);
            imageButton1.setVisibility(View.INVISIBLE);
            imageButton2.setVisibility(View.INVISIBLE);
            imageButton3.setVisibility(View.INVISIBLE);

            imageButtonNext.setVisibility(View.VISIBLE);
            imageButtonPrevious.setVisibility(View.VISIBLE);
            imageButtonRecord.setVisibility(View.VISIBLE);

            // Shows the cached frame at once; the camera's loop replaces it with the next
            // download.
            imageButton.setImageDrawable(CAMERAIMAGES.get(Camera));


            textViewCamera.setVisibility(View.INVISIBLE);


        } else {

            // Grid mode: the title returns to the generic label and all four tiles are refreshed
            // from the cache.
            tvTitle.setText(getResources().getString(R.string.Cameras));
            imageButton.setVisibility(View.INVISIBLE);
            imageButton0.setVisibility(View.VISIBLE);
            imageButton1.setVisibility(View.VISIBLE);
            imageButton2.setVisibility(View.VISIBLE);
            imageButton3.setVisibility(View.VISIBLE);

            imageButtonNext.setVisibility(View.INVISIBLE);
            imageButtonPrevious.setVisibility(View.INVISIBLE);
            imageButtonRecord.setVisibility(View.INVISIBLE);
            imageButtonUp.setVisibility(View.INVISIBLE);
            imageButtonDown.setVisibility(View.INVISIBLE);
            imageButtonLeft.setVisibility(View.INVISIBLE);
            imageButtonRight.setVisibility(View.INVISIBLE);

            imageButton0.setImageDrawable(CAMERAIMAGES.get(0));
            imageButton1.setImageDrawable(CAMERAIMAGES.get(1));
            imageButton2.setImageDrawable(CAMERAIMAGES.get(2));
            imageButton3.setImageDrawable(CAMERAIMAGES.get(3));

            textViewCamera.setVisibility(View.VISIBLE);


        }
    }

    /**
     * Reads every camera's host, port and image path, composes each image URL and starts one
     * polling loop per camera whose host is non-empty. All twelve lookups run before any loop
     * starts, so if any of them throws, no loop is started at all.
     */
    public void setCamera() {
        try {
            CameraURL0 = Globals.CAMERAURLARRAY.getString(0);
            CameraPORT0 = Globals.CAMERAPORTARRAY.getString(0);
            CameraCOM0 = Globals.CAMERACOMMARRAY.getString(0);

            CameraURL1 = Globals.CAMERAURLARRAY.getString(1);
            CameraPORT1 = Globals.CAMERAPORTARRAY.getString(1);
            CameraCOM1 = Globals.CAMERACOMMARRAY.getString(1);

            CameraURL2 = Globals.CAMERAURLARRAY.getString(2);
            CameraPORT2 = Globals.CAMERAPORTARRAY.getString(2);
            CameraCOM2 = Globals.CAMERACOMMARRAY.getString(2);

            CameraURL3 = Globals.CAMERAURLARRAY.getString(3);
            CameraPORT3 = Globals.CAMERAPORTARRAY.getString(3);
            CameraCOM3 = Globals.CAMERACOMMARRAY.getString(3);

            // An empty host skips this camera entirely, so its tile keeps the placeholder and it
            // gets no loop.
            if (!CameraURL0.equals("")) {

                if (!CameraURL0.contains("http://") && !CameraURL0.contains("https://")) {
                    CameraURL0 = "http://" + CameraURL0;
                }
                if (!CameraPORT0.contains(":")
                        && (!CameraPORT0.equals(""))) {
                    CameraPORT0 = ":" + CameraPORT0;
                }
                if (!CameraCOM0.contains("/")
                        && (!CameraCOM0.equals(""))) {
                    CameraCOM0 = "/" + CameraCOM0;
                }
                CameraURL0 = CameraURL0 + CameraPORT0 + CameraCOM0;
                postToURL0();
            }

            if (!CameraURL1.equals("")) {

                if (!CameraURL1.contains("http://") && !CameraURL1.contains("https://")) {
                    CameraURL1 = "http://" + CameraURL1;
                }
                if (!CameraPORT1.contains(":")
                        && (!CameraPORT1.equals(""))) {
                    CameraPORT1 = ":" + CameraPORT1;
                }
                if (!CameraCOM1.contains("/")
                        && (!CameraCOM1.equals(""))) {
                    CameraCOM1 = "/" + CameraCOM1;
                }
                CameraURL1 = CameraURL1 + CameraPORT1 + CameraCOM1;
                postToURL1();
            }

            if (!CameraURL2.equals("")) {

                if (!CameraURL2.contains("http://") && !CameraURL2.contains("https://")) {
                    CameraURL2 = "http://" + CameraURL2;
                }
                if (!CameraPORT2.contains(":")
                        && (!CameraPORT2.equals(""))) {
                    CameraPORT2 = ":" + CameraPORT2;
                }
                if (!CameraCOM2.contains("/")
                        && (!CameraCOM2.equals(""))) {
                    CameraCOM2 = "/" + CameraCOM2;
                }
                CameraURL2 = CameraURL2 + CameraPORT2 + CameraCOM2;
                postToURL2();
            }

            if (!CameraURL3.equals("")) {

                if (!CameraURL3.contains("http://") && !CameraURL3.contains("https://")) {
                    CameraURL3 = "http://" + CameraURL3;
                }
                if (!CameraPORT3.contains(":")
                        && (!CameraPORT3.equals(""))) {
                    CameraPORT3 = ":" + CameraPORT3;
                }
                if (!CameraCOM3.contains("/")
                        && (!CameraCOM3.equals(""))) {
                    CameraCOM3 = "/" + CameraCOM3;
                }
                CameraURL3 = CameraURL3 + CameraPORT3 + CameraCOM3;
                postToURL3();
            }

        } catch (Exception e) {
            Log.w("Exception", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * One step of camera 0's loop. With no connection it shows a toast and schedules nothing, so
     * the loop ends until setCamera runs again; a screen value other than 34 or 35, such as the 0
     * set by endActivity, ends it as well.
     */
    public void postToURL0() {
        if (Globals.haveInternetConnection) {
            try {
                if (Globals.SelectedScreen == 34 || Globals.SelectedScreen == 35)
                    new getCamera0(0).execute(CameraURL0);
            } catch (Exception e) {
            }
        } else {
            showToast();
        }
    }

    /**
     * Downloads one frame of camera 0 in the background and returns a drawable, or null on any
     * failure.
     */
    public class getCamera0 extends AsyncTask<String, Integer, Drawable> {
        int cam;
        /**
         * Captured when the task is constructed on the UI thread, before doInBackground runs.
         */
        int gen = pollGeneration;

        getCamera0(int i) {
            cam = i;

        }

        protected Drawable doInBackground(String... url) {
            Drawable d = downloadImage(url[0]);
            return d;
        }

        protected void onPostExecute(Drawable image) {
            // A result from a task started before the last onPause is dropped, and since only
            // onImage0 leads to the next request, the old loop stops here.
            if (gen == pollGeneration)
                onImage0(image);
        }

        // No credentials first; on 401 retry once with the scheme the camera asks for
        private Drawable downloadImage(String _url) {
            // A second client, httpclient1, is created only for the authenticated retry; both are
            // shut down in finally.
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(_url);
            HttpGet httpget = new HttpGet(_url);
            DefaultHttpClient httpclient1 = null;

            Bitmap bMap = null;
            HttpResponse response = null;
            try {
                // String.valueOf turns whatever element is stored for this camera into text for
                // the credentials.
                String user = String.valueOf(Globals.CAMERAUSERARRAY.get(cam));
                String pass = String.valueOf(Globals.CAMERAPASSARRAY.get(cam));

                response = httpclient.execute(httpget);
                int result = response.getStatusLine().getStatusCode();


                // On 401 the challenge header decides the scheme; HttpClient matches header names
                // without regard to case.
                if (result == 401) {

                    Header AuthHeader = response
                            .getFirstHeader("Www-Authenticate");

                    response = null;
                    httpclient1 = new DefaultHttpClient();
                    if (isDigestChallenge(AuthHeader)) {
                        DigestScheme digestScheme = new DigestScheme();

                        // processChallenge reads the digest parameters from the header;
                        // authenticate then builds an Authorization header for this exact
                        // request's method and URI, so it must be computed on the request that is
                        // sent.
                        digestScheme.processChallenge(AuthHeader);


                        UsernamePasswordCredentials urc = new UsernamePasswordCredentials(
                                user, pass);

                        httpget = new HttpGet(_url);
                        httpget.addHeader(digestScheme.authenticate(urc, httpget));
                        response = httpclient1.execute(httpget);
                    } else {
                        httpget = new HttpGet(_url);
                        httpget.addHeader(basicAuthorization(user, pass));
                        response = httpclient1.execute(httpget);
                    }
                }
            } catch (Exception e) {
                // An exception here can leave response null; the entity read in finally then
                // throws, is caught, and the method returns null.
                Log.e("Error reading file", e.toString());
            } finally {
                // Get hold of the response entity (-> the data):
                try {
                    // The body is read in finally so it happens on both paths. BitmapFactory
                    // returns null for a body it cannot decode, such as an error page, and a
                    // non-401 error response is decoded the same way.
                    HttpEntity resEntity = response.getEntity();
                    BufferedInputStream buf = new BufferedInputStream(resEntity.getContent());
                    bMap = BitmapFactory.decodeStream(buf);
                    if (buf != null)
                        buf.close();
                } catch (Exception e) {
                    Log.e("Error reading file", e.toString());
                }
                httpclient.getConnectionManager().shutdown();
                if (httpclient1 != null)
                    httpclient1.getConnectionManager().shutdown();
                // Returning from finally makes null the single signal for "no new frame", whatever
                // failed.
                return bMap == null ? null : new BitmapDrawable(bMap);
            }
        }
    }


    /**
     * Runs on the UI thread from onPostExecute. Posting to the handler defers the work to a
     * separate message, which onPause can remove with removeCallbacks before it runs.
     */
    public void onImage0(Drawable d) {
        CameraImage0 = d;
        runhandlerCamera0.post(Camera0);
    }

    /**
     * Created during construction on the UI thread, so it posts to the main looper.
     */
    private Handler runhandlerCamera0 = new Handler();
    private Runnable Camera0 = new Runnable() {
        public void run() {
            try {
                // A null result keeps the previous frame. setImage0 is called either way, so a
                // failed request is followed immediately by the next one with no delay.
                if (CameraImage0 != null)
                    CAMERAIMAGES.set(0, CameraImage0);

                setImage0();
            } catch (Exception e) {
            }
        }
    };

    /**
     * In single view only the camera on screen updates the enlarged image; in grid mode tile 0
     * updates. Every camera keeps polling in both modes, because postToURL0 is called at the end
     * regardless.
     */
    private void setImage0() {
        if (Globals.SelectedScreen == 35) {

            if (Camera == 0) {
                imageButton.setBackgroundColor(Color.DKGRAY);
                imageButton.setImageDrawable(CAMERAIMAGES.get(Camera));
                // The null check ensures only a freshly downloaded frame is saved, never a
                // placeholder left in the slot.
                if (Record && CameraImage0 != null)
                    saveImages(CAMERAIMAGES.get(Camera));
            }

        } else {
            imageButton0.setImageDrawable(CAMERAIMAGES.get(0));
        }

        postToURL0();
    }

    /**
     * Camera 1's loop step, with the same connection and screen checks as postToURL0.
     */
    public void postToURL1() {
        if (Globals.haveInternetConnection) {

            try {
                if (Globals.SelectedScreen == 34 || Globals.SelectedScreen == 35)
                    new getCamera1(1).execute(CameraURL1);
            } catch (Exception e) {
            }
        } else {
            showToast();
        }
    }

    /**
     * Same download and retry flow as getCamera0; here a failed body read is swallowed without
     * logging.
     */
    public class getCamera1 extends AsyncTask<String, Integer, Drawable> {
        int cam;
        /**
         * Captured at construction and compared in onPostExecute, as in getCamera0.
         */
        int gen = pollGeneration;

        getCamera1(int i) {
            cam = i;

        }

        protected Drawable doInBackground(String... url) {
            Drawable d = downloadImage(url[0]);
            return d;
        }

        protected void onPostExecute(Drawable image) {
            if (gen == pollGeneration)
                onImage1(image);
        }

        // No credentials first; on 401 retry once with the scheme the camera asks for
        private Drawable downloadImage(String _url) {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            DefaultHttpClient httpclient1 = null;
            // Prepare a request object
            HttpGet httpget = new HttpGet(_url);

            Bitmap bMap = null;
            HttpResponse response = null;
            try {
                String user = String.valueOf(Globals.CAMERAUSERARRAY.get(cam));
                String pass = String.valueOf(Globals.CAMERAPASSARRAY.get(cam));

                response = httpclient.execute(httpget);
                int result = response.getStatusLine().getStatusCode();


                if (result == 401) {

                    Header AuthHeader = response
                            .getFirstHeader("Www-Authenticate");

                    response = null;
                    httpclient1 = new DefaultHttpClient();
                    httpget = new HttpGet(_url);
                    if (isDigestChallenge(AuthHeader)) {
                        DigestScheme digestScheme = new DigestScheme();

                        digestScheme.processChallenge(AuthHeader);


                        UsernamePasswordCredentials urc = new UsernamePasswordCredentials(
                                user, pass);

                        httpget.addHeader(digestScheme.authenticate(urc, httpget));
                    } else {
                        httpget.addHeader(basicAuthorization(user, pass));
                    }
                    // The retry request is built once before the branch, and only its
                    // authorization header differs between digest and basic.
                    response = httpclient1.execute(httpget);
                }
            } catch (Exception e) {
                Log.e("Error reading file", e.toString());
            } finally {
                // Get hold of the response entity (-> the data):
                try {
                    HttpEntity resEntity = response.getEntity();
                    BufferedInputStream buf = new BufferedInputStream(resEntity.getContent());
                    bMap = BitmapFactory.decodeStream(buf);
                    if (buf != null)
                        buf.close();
                } catch (Exception e) {
                }
                httpclient.getConnectionManager().shutdown();
                if (httpclient1 != null)
                    httpclient1.getConnectionManager().shutdown();
                return bMap == null ? null : new BitmapDrawable(bMap);
            }
        }
    }


    /**
     * Same hand-off as onImage0: the frame goes through a handler post so onPause can cancel it.
     */
    public void onImage1(Drawable d) {
        CameraImage1 = d;
        runhandlerCamera1.post(Camera1);

    }

    private Handler runhandlerCamera1 = new Handler();
    private Runnable Camera1 = new Runnable() {
        public void run() {
            try {
                // A null result keeps the previous frame; the loop continues through setImage1
                // regardless.
                if (CameraImage1 != null)
                    CAMERAIMAGES.set(1, CameraImage1);

                setImage1();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Same single-view and grid rules as setImage0, for camera 1 and tile 1.
     */
    private void setImage1() {
        if (Globals.SelectedScreen == 35) {
            if (Camera == 1) {
                imageButton.setBackgroundColor(Color.DKGRAY);
                imageButton.setImageDrawable(CAMERAIMAGES.get(Camera));
                if (Record && CameraImage1 != null)
                    saveImages(CAMERAIMAGES.get(Camera));
            }
        } else {
            imageButton1.setImageDrawable(CAMERAIMAGES.get(1));
        }

        postToURL1();
    }


    /**
     * Camera 2's loop step, with the same connection and screen checks as postToURL0.
     */
    public void postToURL2() {
        if (Globals.haveInternetConnection) {

            try {
                if (Globals.SelectedScreen == 34 || Globals.SelectedScreen == 35)
                    new getCamera2(2).execute(CameraURL2);
            } catch (Exception e) {
            }
        } else {
            showToast();
        }
    }

    /**
     * Same download and retry flow as the other camera tasks, but the body is read inside the try
     * block.
     */
    public class getCamera2 extends AsyncTask<String, Integer, Drawable> {
        int cam;
        int gen = pollGeneration;

        getCamera2(int i) {
            cam = i;

        }

        protected Drawable doInBackground(String... url) {
            Drawable d = downloadImage(url[0]);
            return d;
        }

        protected void onPostExecute(Drawable image) {
            if (gen == pollGeneration)
                onImage2(image);
        }

        // No credentials first; on 401 retry once with the scheme the camera asks for
        private Drawable downloadImage(String _url) {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            // Prepare a request object
            HttpGet httpget = new HttpGet(_url);

            Bitmap bMap = null;
            DefaultHttpClient httpclient1 = null;
            try {
                String user = String.valueOf(Globals.CAMERAUSERARRAY.get(cam));
                String pass = String.valueOf(Globals.CAMERAPASSARRAY.get(cam));

                // response is local here, so any failure on either request skips decoding and
                // leaves bMap null, and finally returns null.
                HttpResponse response = httpclient.execute(httpget);
                int result = response.getStatusLine().getStatusCode();


                if (result == 401) {

                    Header AuthHeader = response
                            .getFirstHeader("Www-Authenticate");

                    httpclient1 = new DefaultHttpClient();
                    httpget = new HttpGet(_url);
                    if (isDigestChallenge(AuthHeader)) {
                        DigestScheme digestScheme = new DigestScheme();

                        digestScheme.processChallenge(AuthHeader);


                        UsernamePasswordCredentials urc = new UsernamePasswordCredentials(
                                user, pass);

                        httpget.addHeader(digestScheme.authenticate(urc, httpget));
                    } else {
                        httpget.addHeader(basicAuthorization(user, pass));
                    }
                    response = httpclient1.execute(httpget);
                }
                // Get hold of the response entity (-> the data):
                HttpEntity resEntity = response.getEntity();
                BufferedInputStream buf = new BufferedInputStream(resEntity.getContent());
                bMap = BitmapFactory.decodeStream(buf);
                if (buf != null)
                    buf.close();
            } catch (Exception e) {
                Log.e("Error reading file", e.toString());
            } finally {
                httpclient.getConnectionManager().shutdown();
                if (httpclient1 != null)
                    httpclient1.getConnectionManager().shutdown();
                // Both clients are shut down before the drawable, or null, is returned.
                return bMap == null ? null : new BitmapDrawable(bMap);
            }
        }
    }


    /**
     * Same hand-off as onImage0, for camera 2.
     */
    public void onImage2(Drawable d) {
        CameraImage2 = d;
        runhandlerCamera2.post(Camera2);
    }

    private Handler runhandlerCamera2 = new Handler();
    private Runnable Camera2 = new Runnable() {
        public void run() {
            try {
                // A null result keeps the previous frame; the loop continues through setImage2
                // regardless.
                if (CameraImage2 != null)
                    CAMERAIMAGES.set(2, CameraImage2);
                setImage2();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Same single-view and grid rules as setImage0, for camera 2 and tile 2.
     */
    private void setImage2() {
        if (Globals.SelectedScreen == 35) {
            if (Camera == 2) {
                imageButton.setBackgroundColor(Color.DKGRAY);
                imageButton.setImageDrawable(CAMERAIMAGES.get(Camera));
                if (Record && CameraImage2 != null)
                    saveImages(CAMERAIMAGES.get(Camera));
            }
        } else {
            imageButton2.setImageDrawable(CAMERAIMAGES.get(2));
        }

        postToURL2();
    }

    /**
     * Camera 3's loop step, with the same connection and screen checks as postToURL0.
     */
    public void postToURL3() {
        if (Globals.haveInternetConnection) {

            try {

                if (Globals.SelectedScreen == 34 || Globals.SelectedScreen == 35)
                    new getCamera3(3).execute(CameraURL3);
            } catch (Exception e) {
            }
        } else {
            showToast();
        }
    }

    /**
     * Same download and retry flow as getCamera1, for camera 3.
     */
    public class getCamera3 extends AsyncTask<String, Integer, Drawable> {
        int cam;
        /**
         * Captured at construction and compared in onPostExecute, as in getCamera0.
         */
        int gen = pollGeneration;

        getCamera3(int i) {
            cam = i;
        }

        @Override
        protected Drawable doInBackground(String... url) {
            Drawable d = downloadImage(url[0]);
            return d;
        }

        protected void onPostExecute(Drawable image) {
            if (gen == pollGeneration)
                onImage3(image);
        }

        // No credentials first; on 401 retry once with the scheme the camera asks for
        private Drawable downloadImage(String _url) {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            DefaultHttpClient httpclient1 = null;
            // Prepare a request object
            HttpGet httpget = new HttpGet(_url);

            Bitmap bMap = null;
            HttpResponse response = null;
            try {
                String user = String.valueOf(Globals.CAMERAUSERARRAY.get(cam));
                String pass = String.valueOf(Globals.CAMERAPASSARRAY.get(cam));

                response = httpclient.execute(httpget);
                int result = response.getStatusLine().getStatusCode();


                if (result == 401) {

                    Header AuthHeader = response
                            .getFirstHeader("Www-Authenticate");

                    response = null;
                    httpclient1 = new DefaultHttpClient();
                    httpget = new HttpGet(_url);
                    if (isDigestChallenge(AuthHeader)) {
                        DigestScheme digestScheme = new DigestScheme();

                        digestScheme.processChallenge(AuthHeader);


                        UsernamePasswordCredentials urc = new UsernamePasswordCredentials(
                                user, pass);

                        httpget.addHeader(digestScheme.authenticate(urc, httpget));
                    } else {
                        httpget.addHeader(basicAuthorization(user, pass));
                    }
                    response = httpclient1.execute(httpget);
                }
            } catch (Exception e) {
                Log.e("Error reading file", e.toString());
            } finally {
                // Get hold of the response entity (-> the data):
                try {
                    HttpEntity resEntity = response.getEntity();
                    BufferedInputStream buf = new BufferedInputStream(resEntity.getContent());
                    bMap = BitmapFactory.decodeStream(buf);
                    if (buf != null)
                        buf.close();
                } catch (Exception e) {
                }
                httpclient.getConnectionManager().shutdown();
                if (httpclient1 != null)
                    httpclient1.getConnectionManager().shutdown();
                // null when either request failed or the body did not decode.
                return bMap == null ? null : new BitmapDrawable(bMap);
            }
        }
    }


    /**
     * Same hand-off as onImage0, for camera 3.
     */
    public void onImage3(Drawable d) {
        CameraImage3 = d;
        runhandlerCamera3.post(Camera3);
    }

    private Handler runhandlerCamera3 = new Handler();
    private Runnable Camera3 = new Runnable() {
        public void run() {
            try {
                // A null result keeps the previous frame; the loop continues through setImage3
                // regardless.
                if (CameraImage3 != null)
                    CAMERAIMAGES.set(3, CameraImage3);

                setImage3();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Same single-view and grid rules as setImage0, for camera 3 and tile 3.
     */
    private void setImage3() {
        if (Globals.SelectedScreen == 35) {
            if (Camera == 3) {
                imageButton.setBackgroundColor(Color.DKGRAY);
                imageButton.setImageDrawable(CAMERAIMAGES.get(Camera));
                if (Record && CameraImage3 != null)
                    saveImages(CAMERAIMAGES.get(Camera));
            }
        } else {
            imageButton3.setImageDrawable(CAMERAIMAGES.get(3));
        }

        postToURL3();
    }


    /**
     * Sends one PTZ command in the background and ignores the outcome; nothing is shown to the
     * user on success or failure.
     */
    public class sendPTZ extends AsyncTask<String, Integer, String> {
        /**
         * The camera index is taken when the task is created on touch, matching the URL built by
         * getCameraControl at that moment, so the credentials belong to the same camera as the
         * URL.
         */
        int cam = Camera;


        @Override
        protected String doInBackground(String... url) {
            cameraCommand(url[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {


        }

        // No credentials first; on 401 resend once with the scheme the camera asks for
        private String cameraCommand(String _url) {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            // Prepare a request object
            HttpGet httpget = new HttpGet(_url);

            try {
                String user = String.valueOf(Globals.CAMERAUSERARRAY.get(cam));
                String pass = String.valueOf(Globals.CAMERAPASSARRAY.get(cam));

                HttpResponse response = httpclient.execute(httpget);
                int result = response.getStatusLine().getStatusCode();

                // Only a 401 triggers the authenticated resend; other statuses end the command
                // after the first request.
                if (result == 401) {
                    Header AuthHeader = response
                            .getFirstHeader("Www-Authenticate");


                    DefaultHttpClient httpclient1 = new DefaultHttpClient();
                    httpget = new HttpGet(_url);
                    if (isDigestChallenge(AuthHeader)) {
                        DigestScheme digestScheme = new DigestScheme();
                        digestScheme.processChallenge(AuthHeader);

                        UsernamePasswordCredentials urc = new UsernamePasswordCredentials(user, pass);

                        httpget.addHeader(digestScheme.authenticate(urc, httpget));
                    } else {
                        httpget.addHeader(basicAuthorization(user, pass));
                    }
                    // The response to the resend is not inspected; the command counts as sent
                    // either way.
                    httpclient1.execute(httpget);
                }

            } catch (Exception e) {
                Log.e("Error reading file", e.toString());
            }

            return null;
        }
    }

    /**
     * True only for a non-null header whose trimmed value begins with "digest" in any case:
     * "Digest realm=..." gives true, while "Basic realm=..." or no header gives false and leads to
     * basic authentication.
     */
    private static boolean isDigestChallenge(Header challenge) {
        return challenge != null && challenge.getValue() != null
                && challenge.getValue().trim().toLowerCase(Locale.US).startsWith("digest");
    }

    /**
     * Builds a basic Authorization header from user:pass in Base64; for example "u" and "p" give
     * "u:p" and the header value "Basic dTpw". NO_WRAP keeps line breaks out of the header value.
     */
    private static Header basicAuthorization(String user, String pass) {
        String auth = user + ":" + pass;
        return new BasicHeader("Authorization", "Basic "
                + new String(Base64.encode(auth.getBytes(), Base64.NO_WRAP)));
    }

    /**
     * Called once per loop step that finds no connection, so setCamera can show up to four toasts,
     * one per configured camera.
     */
    public void showToast() {
        Toast toast = Toast.makeText(getApplicationContext(),
                getString(R.string.NoInternet) + " "
                        + getString(R.string.Connection),
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);

        toast.show();
    }

    public void onResume() {
        super.onResume();
        Log.w(tag, "onResume() event");
        // Polling restarts only after a pause, and only when onAppResume allows it; if it does
        // not, pollStopped stays true and a later resume tries again.
        if (AppDelegate.onAppResume(CamerasActivity.this)) {
            if (pollStopped) {
                pollStopped = false;
                setCamera();
            }
        }
    }

    public void onStart() {
        super.onStart();
        Log.w(tag, "onStart() event");
        AppDelegate.onAppStart(CamerasActivity.this);
    }

    public void onRestart() {
        super.onRestart();
        Log.w(tag, "onRestart() event");
        AppDelegate.onAppRestart(CamerasActivity.this);
    }

    public void onPause() {
        super.onPause();
        Log.w(tag, "onPause() event");
        AppDelegate.onAppPause(CamerasActivity.this);
        // Bumping the generation makes every task still downloading drop its result, and removing
        // the pending runnables stops frames already delivered from scheduling another request, so
        // together they end all four loops.
        pollGeneration++;
        pollStopped = true;
        runhandlerCamera0.removeCallbacks(Camera0);
        runhandlerCamera1.removeCallbacks(Camera1);
        runhandlerCamera2.removeCallbacks(Camera2);
        runhandlerCamera3.removeCallbacks(Camera3);
    }

    public void onStop() {
        super.onStop();
        Log.w(tag, "onStop() event");
        AppDelegate.onAppStop(CamerasActivity.this);
    }

    public void onDestroy() {
        super.onDestroy();
        Log.w(tag, "onDestroy() event");
        AppDelegate.onAppDestroy(CamerasActivity.this);
    }

    public void onBackPressed() {
        endActivity();
    }

    /**
     * Setting the screen to 0 makes the next postToURLn call of any loop still running start no
     * new request.
     */
    public void endActivity() {
        Globals.StartAutoLogin = 0;
        Globals.SelectedScreen = 0;
        finish();


    }


    public void finish() {
        super.finish();

        // Plays the reverse of the animation used in onCreate; any finish call, including the back
        // button, goes through here.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    String tag = "";
}
