/*
 * Drives the home screen of a scanning app. onCreate builds the list view and registers the result
 * launchers; onResume refreshes the saved-scan list, the link status and the update check; deep
 * links from onCreate or onNewIntent become link requests. Scans start either through the ML Kit
 * document scanner, reached via a PendingIntent's IntentSender whose outcome lands in
 * ScanResultCallback, or through the barcode scanner. Two single-thread executors keep file work
 * and network work in order off the main thread. Fields such as activeDialog, updateReady and
 * pendingApkFile carry state between those tasks, the dialogs and the lifecycle callbacks.
 */
package com.dorrovan.scanner;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.D;

import app.scan.DialogClickListener;
import app.scan.DialogDismissListener;
import app.scan.DownloadUpdateTask;
import app.scan.IdCardPdfTask;
import app.scan.ItemTask;
import app.scan.LinkActionListener;
import app.scan.LinkClient;
import app.scan.LinkStatusTask;
import app.scan.ObjectDelegate;
import app.scan.RenameSaveListener;
import app.scan.RenameShowListener;
import app.scan.ScanEntry;
import app.scan.ScanHelpers;
import app.scan.ScanHomeScreen;
import app.scan.ScanItem;
import app.scan.ScanPdfOrUpdateTask;
import app.scan.UpdateInfo;
import app.scan.ScanResultCallback;
import app.scan.SheetShowListener;
import app.scan.SnackbarActionListener;
import app.scan.UpdateDialogClickListener;
import app.scan.UpdateOrCloseClickListener;

import barcode.BarcodeOptions;
import barcodeclient.BarcodeScannerClient;

import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.mlkit.vision.documentscanner.internal.GmsDocumentScanningDelegateActivity;

import dialogs.AlertBuilder;
import dialogs.LogEventBuilder;

import docscan.DocumentScannerClient;
import docscan.ScannerCallbacks;

import launch.IntentLauncher;

import messages.MessageBar;

import playservices.PlayServicesInfo;

import scanerrors.ScannerException;

import scaninit.ScannerInit;

import scanlog.PendingIntentFlags;
import scanlog.ScannerError;
import scanlog.ScannerEvent;
import scanlog.ScannerLogInfo;

import scanoptions.ScannerOptions;
import scanoptions.ScannerOptionsBuilder;

import shared.ActionHolder;
import shared.LinkInfo;

import sheets.SheetCallback;
import sheets.SheetDialog;

import state.AppCompatStateProvider;
import state.StateRegistry;

import tasks.ResultTask;
import tasks.TaskExecutors;

import transfer.SendScanTask;

import ui.AlertParams;
import ui.BaseActivity;
import ui.ContextReadyListener;
import ui.ProgressDialogHandle;

import util.ColorRes;
import util.ScanResult;
import util.TaskUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Home screen: lists saved scans, starts the document and QR scanners,
 * sends scans to a linked computer and checks for updates.
 */
public class MainActivity extends BaseActivity {

  /**
   * Root view taken from the home screen builder in onCreate; the Saved snackbar attaches to it,
   * so it must be set before any save completes.
   */
  public FrameLayout rootView;

  /**
   * Null until onCreate builds it; refreshDocumentList and refreshSendState return early while it
   * is null, so calls made before then do nothing.
   */
  public ScanHomeScreen documentListAdapter;

  /**
   * Entries from the last refreshDocumentList; it is cleared and refilled on every refresh, never
   * merged, so it mirrors the latest listing.
   */
  public final java.util.ArrayList<ScanEntry> recentDocuments = new java.util.ArrayList<>();
  /**
   * Single thread, so file jobs such as the ID card build and the Downloads copy run one at a time
   * in submission order.
   */
  public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
  /**
   * A separate single thread for link status, sends, link requests, update checks and downloads;
   * they run strictly in sequence and never hold up file work. Neither is shut down at destroy:
   * tasks still queued then must finish, and each executor ends its idle thread by itself once it
   * is collected with its activity.
   */
  public final ExecutorService networkExecutor = Executors.newSingleThreadExecutor();
  public final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Both launchers are registered in onCreate, before the activity starts; showSavedSnackbar uses
   * permissionLauncher to request storage write access.
   */
  public IntentLauncher permissionLauncher;
  public IntentLauncher scannerLauncher;

  /**
   * Kept across recreation through onSaveInstanceState and restored in onCreate, defaulting to
   * doc.
   */
  public String scanMode = "doc";
  /**
   * Saved and restored together with scanMode; null when no front image path is held.
   */
  public String frontImagePath;
  /**
   * refreshSendState maps FALSE to card state 2, while TRUE and null both give state 1 when
   * linked.
   */
  public Boolean computerSendEnabled;   // null when not linked
  /**
   * Set by checkForUpdates before queueing a check; while true, every further check returns at
   * once, forced or not.
   */
  public boolean updateCheckRunning;
  public File pendingApkFile;           // APK to hand to the installer when we're back in front
  /**
   * onResume installs only when this is set, pendingApkFile is non-null and install permission is
   * available; it is cleared first, so a later resume does not install again.
   */
  public boolean installPending;        // returning from the unknown-sources settings screen
  public boolean updateReady;           // an update dialog is pending; suppresses fresh checks
  public String pendingFileName;        // save waiting for the storage permission
  /**
   * Single slot for the current progress dialog: showProgress dismisses the previous one before
   * replacing it, and onDestroy dismisses whatever is still open.
   */
  public ProgressDialogHandle activeDialog;

  /**
   * Registers the appcompat saved-state provider and a context-ready listener in the constructor,
   * so both are in place before onCreate runs.
   */
  public MainActivity() {
    ((StateRegistry) savedStateController.registry)
        .registerSavedStateProvider("androidx:appcompat", new AppCompatStateProvider(this));
    addOnContextAvailableListener(new ContextReadyListener(this));
  }

  // ---- lifecycle ----

  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Mode and front path are restored only on recreation; a fresh launch keeps the field
    // defaults.
    if (savedInstanceState != null) {
      scanMode = savedInstanceState.getString("mode", "doc");
      frontImagePath = savedInstanceState.getString("front");
    }

    // Launchers must be registered on every create, before the activity is started; distinct
    // integers give each launcher its own ScanResultCallback instance.
    scannerLauncher = registerForActivityResult(new D(4), new ScanResultCallback(this, 4));
    permissionLauncher = registerForActivityResult(new D(2), new ScanResultCallback(this, 7));

    // Edge-to-edge: we manage both insets ourselves, so draw under the bars.
    Window window = getWindow();
    window.setStatusBarColor(Color.TRANSPARENT);
    // On API 23 and above in light mode, the light-status-bar flag makes the status icons dark; in
    // dark mode or on older versions only the layout flags are set, so content still extends under
    // the status bar.
    int uiFlags = Build.VERSION.SDK_INT >= 23 && !ScanHelpers.isDarkMode(this)
        ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    window.getDecorView().setSystemUiVisibility(uiFlags);

    int statusBarHeight;
    // Reads the platform status bar height so the home screen can pad its header by it; when the
    // dimension is not found, 24 dp is used instead.
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight = getResources().getDimensionPixelSize(resourceId);
    } else {
      statusBarHeight = ScanHelpers.dpToPx(this, 24);
    }

    ObjectDelegate delegate = 
            new ObjectDelegate(0, this);
    // The screen builder owns the view tree; its root is read after construction and set as the
    // content before refreshDocumentList fills the builder's items.
    documentListAdapter = new ScanHomeScreen(this, delegate, statusBarHeight);
    rootView = documentListAdapter.root;
    setContentView(rootView);

    // The list is filled before a deep link from the launching intent is handled; later links
    // arrive through onNewIntent.
    refreshDocumentList();
    handleIncomingIntent(getIntent());
  }

  /**
   * Called when the running activity receives a new intent; a deep link takes the same path as at
   * launch.
   */
  @Override public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIncomingIntent(intent);
  }

  @Override public final void onResume() {
    super.onResume();
    // Rescans on every return, so files added or changed while away show up.
    refreshDocumentList();

    // When linked, the link status is fetched on the network thread; when not, the send flag
    // resets to null and the card is redrawn at once as state 0.
    if (LinkClient.isLinked(this)) {
      LinkStatusTask task =
          new LinkStatusTask(this, 2);
      networkExecutor.execute(task);
    } else {
      computerSendEnabled = null;
      refreshSendState();
    }

    // Back from the permission screen for installing the downloaded update,
    // with the permission we came for - hand the APK to the installer.
    if (installPending && pendingApkFile != null
        && (Build.VERSION.SDK_INT < 26 || getPackageManager().canRequestPackageInstalls())) {
      // Cleared before installing, so a repeat resume does not hand the same APK to the installer
      // twice.
      installPending = false;
      ScanHelpers.installApk(this, pendingApkFile);
    } else {
      // Any other resume, including one where install permission is still missing, falls through
      // to the throttled update check instead.
      checkForUpdates(false);
    }
  }

  @Override public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only these two fields survive recreation; every other field starts from its default
    // afterwards.
    outState.putString("mode", scanMode);
    outState.putString("front", frontImagePath);
  }

  @Override public final void onDestroy() {
    super.onDestroy();
    // Dismisses a progress dialog still showing so it does not outlive the destroyed window.
    if (activeDialog != null) activeDialog.dismiss();
  }

  // ---- thumbnails ----

  /** Renders the first page of a PDF 160 px wide on white; null when it can't be read. */
  public static Bitmap renderPdfThumbnail(File file) {
    // try-with-resources closes the descriptor and the renderer even on failure; any exception,
    // such as a missing file, a password-protected PDF or a document with no page 0, yields null.
    try (ParcelFileDescriptor descriptor =
             ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
         PdfRenderer renderer = new PdfRenderer(descriptor)) {
      PdfRenderer.Page page = renderer.openPage(0);
      // Height keeps the page's aspect ratio at a fixed width of 160: a 612 by 792 page gives
      // round(792 * 160 / 612) = round(207.06) = 207 px.
      Bitmap bitmap = Bitmap.createBitmap(160,
          Math.round(page.getHeight() * 160.0F / page.getWidth()), Bitmap.Config.ARGB_8888);
      // Filled white first because render only paints the page content, leaving untouched pixels
      // transparent.
      bitmap.eraseColor(Color.WHITE);
      page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
      // The page must be closed before the renderer, which try-with-resources closes right after
      // this return.
      page.close();
      return bitmap;
    } catch (Exception e) {
      return null;
    }
  }

  // ---- scan launch ----

  /**
   * Starts the ML Kit document scanner through its delegate activity, after
   * checking the device's RAM and the Google Play services version.
   */
  public final void launchDocumentScanner(int pageLimit) {
    // Options allow gallery import and every editing feature, with a single result format code,
    // 101.
    ScannerOptionsBuilder optionsBuilder = new ScannerOptionsBuilder();
    optionsBuilder.galleryImportAllowed = true;
    // Rejects zero or negative limits before they reach the options; pageLimit 0 throws here and
    // nothing is launched.
    if (pageLimit <= 0) {
      throw new IllegalArgumentException("pageLimit should be be greater than or equal to 1");
    }
    optionsBuilder.pageLimit = pageLimit;
    // copyOf of an empty array to length 1 yields a one-element array holding 0, which the next
    // line fills.
    optionsBuilder.resultFormats = Arrays.copyOf(new int[0], 1);
    optionsBuilder.resultFormats[0] = 101;
    optionsBuilder.allFeaturesByDefault = true;
    optionsBuilder.filterAllowed = true;
    optionsBuilder.shadowRemovalAllowed = true;
    optionsBuilder.stainRemovalAllowed = true;
    ScannerOptions options = new ScannerOptions(optionsBuilder);
    DocumentScannerClient scanner = new DocumentScannerClient(options);

    // Both clocks are captured at the start, so every failure logged below reports the same
    // starting point.
    long elapsedRealtime = SystemClock.elapsedRealtime();
    long currentTimeMillis = System.currentTimeMillis();
    Context appContext = getApplicationContext();
    LogEventBuilder eventBuilder = new LogEventBuilder();
    LinkInfo logInfo = new LinkInfo();
    logInfo.payload = scanner.sessionInfo;
    eventBuilder.scannerInfo = new ScannerLogInfo(logInfo);
    ActionHolder event = new ActionHolder(eventBuilder);
    // The UI-create event is logged before any check, so it is recorded even when a check then
    // fails.
    scanner.logger.log(event, ScannerEvent.ON_DEVICE_DOCUMENT_SCANNER_UI_CREATE);

    // The labelled block sets job: a failed task for low RAM or old Play services, or null when
    // the scanner activity can be started.
    ActivityManager activityManager = (ActivityManager) appContext.getSystemService("activity");
    ResultTask job;
    checks: {
      // When the activity service is unavailable, the RAM check is skipped rather than failed.
      if (activityManager != null) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is in bytes, and three divisions by 1024 give GiB: 2147483648 bytes is 2.0 and
        // passes, while a 1.5 result is refused by the 1.7 limit below.
        float totalRamGb = memoryInfo.totalMem / 1024.0F / 1024.0F / 1024.0F;
        String ramMessage = "total RAM (GB) = " + totalRamGb;
        if (Log.isLoggable("GmsDocumentScannerImpl", Log.DEBUG)) {
          Log.d("GmsDocumentScannerImpl", ramMessage);
        }
        if (totalRamGb < 1.7F) {
          scanner.logFailure(ScannerError.LOW_MEMORY, elapsedRealtime, currentTimeMillis);
          job = TaskUtils.forException(new ScannerException(
              "Device RAM is below the minimal requirement for this feature: 1.7 GB", 18));
          break checks;
        }
      }
      // Static flag, so the loader is set up once per process, by whichever launch first gets
      // here.
      if (!DocumentScannerClient.initialized) {
        ScannerInit.initialize(appContext, scanner.loaderConfig);
        DocumentScannerClient.initialized = true;
      }
      int gmsVersion = PlayServicesInfo.getVersionCode(appContext);
      String versionMessage = "gmsVersion=" + gmsVersion;
      if (Log.isLoggable("GmsDocumentScannerImpl", Log.DEBUG)) {
        Log.d("GmsDocumentScannerImpl", versionMessage);
      }
      // Only a version code of at least 233900000 together with the scan action resolving inside
      // the Play services package leaves job null; anything else, including a new enough version
      // without that activity, ends in the version-too-old failure below.
      if (gmsVersion >= 233900000) {
        PackageManager packageManager = appContext.getPackageManager();
        boolean activityAvailable = new Intent().setPackage("com.google.android.gms")
            .setAction("com.google.android.gms.mlkit.ACTION_SCAN_DOCUMENT")
            .resolveActivity(packageManager) != null;
        String availableMessage = "isDocScanActivityAvailable=" + activityAvailable;
        if (Log.isLoggable("GmsDocumentScannerImpl", Log.DEBUG)) {
          Log.d("GmsDocumentScannerImpl", availableMessage);
        }
        if (activityAvailable) {
          job = null;
          break checks;
        }
      }
      scanner.logFailure(ScannerError.GOOGLE_PLAY_SERVICES_VERSION_TOO_OLD,
          elapsedRealtime, currentTimeMillis);
      job = TaskUtils.forException(new ScannerException(
          "Feature not available in the current version of the Google Play services", 14));
    }

    // The launch intent is built only when every check passed; otherwise job already holds the
    // failure.
    if (job == null) {
      // The callbacks binder is attached to itself under the scanner callbacks interface name and
      // placed in a nested Bundle stored under the same key as the outer extra.
      ScannerCallbacks callbacks = new ScannerCallbacks();
      callbacks.attachInterface(callbacks,
          "com.google.mlkit.vision.docscan.ui.aidls.IDocumentScannerCallbacks");
      Bundle callbackBundle = new Bundle();
      callbackBundle.putBinder("bundle_binder_extra_callbacks", callbacks);
      // Initial image URIs are null, capture mode is 1 and flash changes are allowed; the scanner
      // options are then copied field by field into extras.
      Intent delegateIntent = new Intent(this, GmsDocumentScanningDelegateActivity.class)
          .putExtra("boolean_extra_request_uris_in_result_intent", true);
      Intent configIntent = new Intent()
          .putParcelableArrayListExtra("uri_array_extra_initial_image_uris", null)
          .putExtra("int_extra_default_capture_mode", 1)
          .putExtra("boolean_extra_flash_mode_change_allowed", true);
      ScannerOptions configured = scanner.options;
      // setFlags replaces any flags already on the intent rather than adding to them.
      Intent startIntent = delegateIntent.putExtras(configIntent
              .putExtra("boolean_extra_gallery_import_allowed", configured.galleryImportAllowed)
              .putExtra("int_extra_page_limit_max", configured.pageLimit)
              .putExtra("boolean_extra_page_edit_listener_enabled", false)
              .putExtra("int_array_extra_result_formats", configured.resultFormats)
              .putExtra("boolean_extra_enable_all_new_features_by_default",
                  configured.allFeaturesByDefault)
              .putExtra("boolean_extra_filter_allowed", configured.filterAllowed)
              .putExtra("boolean_extra_shadow_removal_allowed", configured.shadowRemovalAllowed)
              .putExtra("boolean_extra_stain_removal_allowed", configured.stainRemovalAllowed))
          .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
          .putExtra("bundle_binder_extra_callbacks", callbackBundle);
      // Only when this app itself runs as the Play services package is the intent pointed at the
      // scanning activity by explicit component; for any other app it stays aimed at the delegate
      // activity.
      if (appContext.getPackageName().equals("com.google.android.gms")) {
        startIntent = GmsDocumentScanningDelegateActivity.u(appContext, startIntent)
            .setComponent(new ComponentName("com.google.android.gms",
                "com.google.android.gms.mlkit.docscan.ui.DocumentScanningActivity"));
      }

      // Static counter: each launch takes the next request code, so successive PendingIntents
      // differ in request code and are not matched to one another.
      int requestCode = DocumentScannerClient.requestCounter++;
      int androidVersion = Build.VERSION.SDK_INT;
      int mutabilityFlags;
      if (androidVersion >= 23) {
        mutabilityFlags = PendingIntent.FLAG_IMMUTABLE;
      } else {
        mutabilityFlags = 0;
      }
      ClipData emptyClip = PendingIntentFlags.EMPTY_CLIP;
      // PendingIntent.getActivity needs an explicit target; the class-based constructor of the
      // delegate intent supplies one.
      if (startIntent.getComponent() == null) {
        throw new IllegalArgumentException("Must set component on Intent.");
      }
      // Consistency checks between the chosen mutability flags and the requested mutable parts; a
      // mismatch throws before any PendingIntent is created.
      if (PendingIntentFlags.hasFlag(0, 1)) {
        if (PendingIntentFlags.hasFlag(mutabilityFlags, PendingIntent.FLAG_IMMUTABLE)) {
          throw new IllegalArgumentException(
              "Cannot set mutability flags if PendingIntent.FLAG_IMMUTABLE is set.");
        }
      } else if (androidVersion >= 23 && !PendingIntentFlags.hasFlag(mutabilityFlags, PendingIntent.FLAG_IMMUTABLE)) {
        throw new IllegalArgumentException(
            "Must set PendingIntent.FLAG_IMMUTABLE for SDK >= 23 if no parts of intent are mutable.");
      }

      // Working on a copy, so the placeholder fields set below never change startIntent.
      Intent intentCopy = new Intent(startIntent);
      // Without the immutable flag, as below API 23, unset package, action, categories, data and
      // clip data on the copy are filled with placeholders, subject to the hasFlag checks.
      if (androidVersion < 23 || !PendingIntentFlags.hasFlag(mutabilityFlags, PendingIntent.FLAG_IMMUTABLE)) {
        if (intentCopy.getPackage() == null) {
          intentCopy.setPackage(intentCopy.getComponent().getPackageName());
        }
        if (!PendingIntentFlags.hasFlag(0, 3) && intentCopy.getAction() == null) {
          intentCopy.setAction("");
        }
        if (!PendingIntentFlags.hasFlag(0, 9) && intentCopy.getCategories() == null) {
          intentCopy.addCategory("");
        }
        if (!PendingIntentFlags.hasFlag(0, 5) && intentCopy.getData() == null) {
          intentCopy.setDataAndType(Uri.EMPTY, "*/*");
        }
        if (!PendingIntentFlags.hasFlag(0, 17) && intentCopy.getClipData() == null) {
          intentCopy.setClipData(PendingIntentFlags.EMPTY_CLIP);
        }
      }

      PendingIntent pendingIntent =
          PendingIntent.getActivity(this, requestCode, intentCopy, mutabilityFlags);
      // A null PendingIntent is logged as an unknown error and turned into a failed task, so it
      // reaches the same failure listener.
      if (pendingIntent == null) {
        scanner.logFailure(ScannerError.UNKNOWN_ERROR, elapsedRealtime, currentTimeMillis);
        job = TaskUtils.forException(new ScannerException("Failed to create IntentSender", 13));
      } else {
        // Success becomes an already-completed task holding the IntentSender, so every outcome
        // reaches the listeners below.
        IntentSender sender = pendingIntent.getIntentSender();
        job = new ResultTask();
        job.setResult(sender);
      }
    }
    // Every branch above leaves job non-null; success is delivered on the main thread, and the
    // failure listener is added without an executor.
    ScanResultCallback onSuccess = new ScanResultCallback(this, 0);
    job.addOnSuccessListener(TaskExecutors.MAIN_THREAD, onSuccess);
    job.addOnFailureListener(new ScanResultCallback(this, 1));
  }

  /** Starts the QR code scanner. */
  public final void openQrScanner() {
    // 256 goes straight into BarcodeOptions; results reach ScanResultCallback instance 2 on the
    // main thread and failures instance 3.
    BarcodeOptions options = new BarcodeOptions(256);
    ResultTask job = new BarcodeScannerClient(this, options).startScan();
    ScanResultCallback onSuccess = new ScanResultCallback(this, 2);
    job.addOnSuccessListener(TaskExecutors.MAIN_THREAD, onSuccess);
    job.addOnFailureListener(new ScanResultCallback(this, 3));
  }

  // ---- id card single pdf file ----

  /** Puts the front and back of an ID card on one page in the background. */
  public final void buildIdCardPdf(Uri front, Uri back) {
    // The progress dialog is up before the job is queued, so the background task cannot finish
    // before it exists.
    showProgress("Putting both sides on one A4 page…");
    // Settings are read now, on the calling thread: idsize big against the default real, and high
    // defaulting to false; the task receives back before front.
    IdCardPdfTask task =
        new IdCardPdfTask(this,
            "big".equals(getSettings().getString("idsize", "real")),
            back, front,
            getSettings().getBoolean("high", false));
    backgroundExecutor.execute(task);
  }

  // ---- persisting and showing scans ----

  /** Everything that happens after a file lands safely: refresh, mirror to
   *  Downloads, the Saved snackbar, and the send to the paired computer. */
  public final void showSavedSnackbar(ScanEntry entry) {
    // Closes the progress dialog of the save that just finished, then refreshes so the new entry
    // is listed.
    dismissActiveDialog();
    refreshDocumentList();

    // Mirror into the public Downloads folder.
    if (getSettings().getBoolean("downloads", true)) {
      // From API 29 the copy is queued without a permission check; earlier versions need
      // WRITE_EXTERNAL_STORAGE, and without it the name is parked in pendingFileName and the
      // permission requested instead of copying now.
      if (Build.VERSION.SDK_INT >= 29
          || ColorRes.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
          == PackageManager.PERMISSION_GRANTED) {
        backgroundExecutor.execute(new ItemTask(this, entry, 3));
      } else {
        pendingFileName = entry.getBaseName();
        permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
    }

    // Label is ID card for kind id, else the page count with its plural: pages 1 gives 1 page,
    // pages 4 gives 4 pages, and a missing count counts as 1.
    String what = entry.metadata.optString("kind", "doc").equals("id") ? "ID card"
        : entry.metadata.optInt("pages", 1) + (entry.metadata.optInt("pages", 1) == 1 ? " page" : " pages");
    String message = "Saved \u00b7 " + what
        + (LinkClient.isLinked(this) ? " \u00b7 sending to computer" : "");
    MessageBar snackbar = MessageBar.make(rootView, message);
    SnackbarActionListener renameAction =
        new SnackbarActionListener(this, 0, entry);
    // The action button is wired by hand: a non-empty label shows it and routes clicks through a
    // listener built from the snackbar and the rename action; an empty label hides it.
    Button actionButton = ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getActionView();
    CharSequence text = "Rename";
    if (!TextUtils.isEmpty(text)) {
      snackbar.hasAction = true;
      actionButton.setVisibility(View.VISIBLE);
      actionButton.setText(text);
      actionButton.setOnClickListener(new SnackbarActionListener(snackbar, 1, renameAction));
    } else {
      actionButton.setVisibility(View.GONE);
      actionButton.setOnClickListener(null);
      snackbar.hasAction = false;
    }
    snackbar.show();

    // The entry is marked as sending and the list redrawn before the network job starts, so the
    // row shows the send in progress at once.
    if (LinkClient.isLinked(this)) {
      String name = entry.getBaseName();
      ScanHelpers.markSent(this, name, "sending");
      refreshDocumentList();

      SendScanTask task =
          new SendScanTask(this, 4, name);
      networkExecutor.execute(task);
    }
  }

  /**
   * Reads the scan listing and decodes each thumbnail on the calling thread, then replaces the
   * builder's items wholesale and redraws.
   */
  public final void refreshDocumentList() {
    if (documentListAdapter == null) return;
    recentDocuments.clear();
    recentDocuments.addAll(ScanHelpers.listScans(this));
    // Pattern d MMM, h:mm a gives day, short month and 12-hour time in the device locale.
    SimpleDateFormat when = new SimpleDateFormat("d MMM, h:mm a", Locale.getDefault());
    java.util.ArrayList<ScanItem> rows = new java.util.ArrayList<ScanItem>();
    for (ScanEntry entry : recentDocuments) {
      ScanItem row = new ScanItem();
      row.label = entry.getBaseName();
      JSONObject meta = entry.metadata;
      row.isIdCard = "id".equals(meta.optString("kind", "doc"));
      // Subtitle reads like ID card · 1.2 MB · time, or 3 pages · 1.2 MB · time, with the size
      // taken from the file's current length.
      row.subtitle = (row.isIdCard ? "ID card \u00b7 "
          : meta.optInt("pages", 1) + (meta.optInt("pages", 1) == 1 ? " page" : " pages")
              + " \u00b7 ")
          + Formatter.formatShortFileSize(this, entry.file.length())
          + " \u00b7 " + when.format(new Date(entry.getCreatedTime()));
      // Empty when the entry has no sent value; showSavedSnackbar sets it to sending through
      // markSent.
      row.sentState = meta.optString("sent", "");
      row.timestamp = entry.getCreatedTime();
      // Decoded only when the thumb file exists; otherwise the row has no thumbnail.
      row.thumbnail = entry.getJpgFile().isFile()
          ? BitmapFactory.decodeFile(entry.getJpgFile().getAbsolutePath()) : null;
      rows.add(row);
    }
    documentListAdapter.scans = rows;
    documentListAdapter.refreshList();
  }

  public final void openPdf(ScanEntry entry) {
    // The file is exposed through the authority built from the package name plus .files, which
    // must match the app's declared FileProvider; the read grant lets the viewer open it.
    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".files", entry.file);
    Intent intent = new Intent(Intent.ACTION_VIEW)
        .setDataAndType(uri, "application/pdf")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, "No PDF viewer on this phone. Use Share to send it to one.",
          Toast.LENGTH_LONG).show();
    }
  }

  // ---- dialogs ----

  /** Build a themed, non-cancelable progress dialog and show it. */
  public final void showProgress(String message) {
    // Only one progress dialog at a time: any previous one is dismissed before the new one takes
    // activeDialog.
    dismissActiveDialog();
    LinearLayout column = ScanHelpers.createRow(this);
    column.setPadding(ScanHelpers.dpToPx(this, 24), ScanHelpers.dpToPx(this, 22),
        ScanHelpers.dpToPx(this, 24), ScanHelpers.dpToPx(this, 22));
    ProgressBar spinner = new ProgressBar(this);
    column.addView(spinner, new LinearLayout.LayoutParams(
        ScanHelpers.dpToPx(this, 36), ScanHelpers.dpToPx(this, 36)));
    View gap = ScanHelpers.createSpacer(this, 16);
    column.addView(gap);
    column.addView(ScanHelpers.createTextView(this, message, 15,
        ColorRes.getColor(this, 2131034228), false));

    AlertBuilder builder = new AlertBuilder(this);
    AlertParams params = builder.params;
    params.view = column;
    // Not cancelable, so back and outside touches leave it open; in this class it closes through
    // dismissActiveDialog or onDestroy.
    params.cancelable = false;
    activeDialog = builder.create();
    activeDialog.show();
  }

  public final void dismissActiveDialog() {
    if (activeDialog != null) {
      // Dismissing can throw when the window is already gone; the error is swallowed and the slot
      // cleared either way.
      try {
        activeDialog.dismiss();
      } catch (Exception ignored) {
      }
      activeDialog = null;
    }
  }

  public final void showMessageDialog(String title, String message) {
    // Skipped while the activity is finishing; the OK button has no listener, so it only closes
    // the dialog.
    if (isFinishing()) return;
    AlertBuilder builder = new AlertBuilder(this);
    AlertParams params = builder.params;
    params.title = title;
    params.message = message;
    builder.setPositiveButton("OK", null);
    builder.show();
  }

  // ---- updates ----

  public final SharedPreferences getSettings() {
    // Private preferences file holding downloads, idsize, high and the upd_ keys read in this
    // class.
    return getSharedPreferences("settings", MODE_PRIVATE);
  }

  /** Check at most once every 3 hours unless forced or a required update is pending. */
  public final void checkForUpdates(boolean force) {
    // A running check or a pending update dialog stops any new check, even a forced one.
    if (updateCheckRunning || updateReady) return;
    SharedPreferences prefs = getSettings();
    // A stored upd_required above 108 lifts the time limit, so every resume checks again.
    boolean wasRequired = prefs.getInt("upd_required", 0) > 108;
    long lastCheck = prefs.getLong("upd_checked", 0);
    // Otherwise unforced checks wait 3 * 60 * 60 * 1000 = 10,800,000 ms after upd_checked: a check
    // 2 hours ago returns here, 4 hours ago proceeds, and a missing key reads 0, so the first
    // check always runs.
    if (!force && !wasRequired && System.currentTimeMillis() - lastCheck < 3 * 60 * 60 * 1000) return;

    updateCheckRunning = true;
    // Only a forced check shows a progress dialog; automatic checks run without one.
    if (force) showProgress("Checking for updates\u2026");
    
    ScanPdfOrUpdateTask task =
        new ScanPdfOrUpdateTask(this, 
        prefs, force);
    networkExecutor.execute(task);
  }

  public final void showDownloadProgress(UpdateInfo info) {
    LinearLayout column = ScanHelpers.createColumn(this);
    column.setPadding(ScanHelpers.dpToPx(this, 24), ScanHelpers.dpToPx(this, 20),
        ScanHelpers.dpToPx(this, 24), ScanHelpers.dpToPx(this, 8));
    column.addView(ScanHelpers.createTextView(this,
        "Downloading version " + info.version + "\u2026", 15,
        ColorRes.getColor(this, 2131034228), false));
    ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
    // A maximum of 1000 gives the bar ten steps for each whole percent.
    bar.setMax(1000);
    ScanHelpers.setDpMargins(bar, 0, 14, 0, 6);
    column.addView(bar);
    TextView percent = ScanHelpers.createTextView(this, "0%", 13,
        ColorRes.getColor(this, 2131034230), false);
    column.addView(percent);

    // One-element array used as a mutable flag shared between the Cancel listener and the download
    // task on the network thread.
    final boolean[] cancelled = {false};
    AlertBuilder builder = new AlertBuilder(this);
    AlertParams params = builder.params;
    params.title = "Updating AC Scanner";
    params.view = column;
    // Not cancelable by back or outside touch, so Cancel is the only way the user stops the
    // download.
    params.cancelable = false;
    builder.setNegativeButton("Cancel", new DialogClickListener(7, cancelled));
    final ProgressDialogHandle dialog = builder.create();
    dialog.show();

    // Queued on the network thread, so it starts only after any pending check, link or send
    // finishes.
    DownloadUpdateTask task = new DownloadUpdateTask(this, info, bar, percent, cancelled, dialog);
    networkExecutor.execute(task);
  }

  public final void showUpdateDialog(UpdateInfo info) {
    updateReady = true;   // the open-app reminders stop until this is dealt with
    StringBuilder body = new StringBuilder("Version ").append(info.version)
        .append(" is ready (you have 1.3.0).");
    // Notes are trimmed, blank lines dropped, and one leading -, bullet or * with its spaces
    // stripped before re-bulleting: "- Faster scans" becomes "• Faster scans".
    if (info.releaseNotes != null && !info.releaseNotes.trim().isEmpty()) {
      body.append("\n\nWhat's new:");
      for (String line : info.releaseNotes.trim().split("\n")) {
        if (line.trim().isEmpty()) continue;
        body.append("\n\u2022 ").append(line.trim().replaceFirst("^[-\u2022*]\\s*", ""));
      }
    }
    body.append("\n\n").append(Formatter.formatShortFileSize(this, info.size))
        .append(" download. Your scans stay as they are.");
    // A required update drops Later and Skip and makes the dialog non-cancelable, leaving Update
    // now as the only way out.
    boolean required = info.isRequired();
    if (required) body.append("\n\nThis update is needed to keep using AC Scanner.");

    AlertBuilder builder = new AlertBuilder(this);
    AlertParams params = builder.params;
    params.title = "Update available";
    params.message = body.toString();
    params.cancelable = !required;
    builder.setPositiveButton("Update now",
        new UpdateDialogClickListener(this, info, 0));
    if (!required) {
      builder.setNegativeButton("Later", null);
      UpdateDialogClickListener skip = new UpdateDialogClickListener(this, info, 1);
      params.neutralText = "Skip this version";
      params.neutralListener = skip;
    }
    Dialog dialog = builder.create();
    // The dismiss listener runs for every way the dialog closes, including back press when
    // cancelable.
    dialog.setOnDismissListener(new DialogDismissListener(this));
    dialog.show();
  }

  // ---- the computer ----

  /** Updates the link card: 0 when not linked, 2 when sending is known to be off, else 1. */
  public final void refreshSendState() {
    if (documentListAdapter == null) return;
    boolean linked = LinkClient.isLinked(this);
    // Examples: not linked gives 0; linked with computerSendEnabled FALSE gives 2; linked with
    // TRUE or null gives 1.
    int state = !linked ? 0 : Boolean.FALSE.equals(computerSendEnabled) ? 2 : 1;
    documentListAdapter.buildLinkCard(state);
  }

  /** An acscan: deep link, whether handed over at launch or through onNewIntent. */
  public final void handleIncomingIntent(Intent intent) {
    // Intents without data, and URIs whose scheme is not acscan, are ignored.
    if (intent == null || intent.getData() == null) return;
    if (!"acscan".equals(intent.getData().getScheme())) return;
    String url = intent.getData().toString();
    intent.setData(null);   // handle each deep link once
    handleLinkCode(url);
  }

  /** A link code scanned with this camera, or arrived as a deep link. */
  public final void handleLinkCode(String url) {
    // parseLink returns null for text it cannot read as a link code; that case only shows an
    // explanation dialog and makes no network call.
    LinkInfo info = LinkClient.parseLink(url);
    if (info == null) {
      showMessageDialog("That's not a link code",
          "On the computer, open docs-link.example/scan and scan the code shown on that page.");
      return;
    }
    // The progress dialog appears before the link request is queued on the network thread.
    showProgress("Linking\u2026");
    SendScanTask task =
        new SendScanTask(this, 3, info);
    networkExecutor.execute(task);
  }

  /** Sending needs a linked computer: says so and offers to link now. */
  public final void requestLinkFirst() {
    if (isFinishing()) return;
    AlertBuilder builder = new AlertBuilder(this);
    AlertParams params = builder.params;
    params.title = "Link a computer first";
    params.message = "To send scans, open scanlink.example/scan on the computer and scan the code shown there.";
    builder.setPositiveButton("Link now", (dialog, which) -> openQrScanner());
    builder.setNegativeButton("Cancel", null);
    builder.show();
  }

  // ---- rename dialog ----

  public final void showRenameDialog(ScanEntry entry) {
    // Prefilled with the current name, single line with sentence capitalisation, and all text
    // selected on focus so typing replaces it.
    EditText field = new EditText(this);
    field.setText(entry.getBaseName());
    field.setSingleLine(true);
    field.setInputType(android.text.InputType.TYPE_CLASS_TEXT
        | android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    field.setSelectAllOnFocus(true);
    FrameLayout padded = new FrameLayout(this);
    padded.setPadding(ScanHelpers.dpToPx(this, 20), ScanHelpers.dpToPx(this, 8),
        ScanHelpers.dpToPx(this, 20), 0);
    padded.addView(field);

    AlertBuilder builder = new AlertBuilder(this);
    AlertParams params = builder.params;
    params.title = "Rename";
    params.view = padded;
    builder.setPositiveButton("Save", new RenameSaveListener(this, field, entry));
    builder.setNegativeButton("Cancel", null);
    final ProgressDialogHandle dialog = builder.create();
    // The show listener receives both the field and the dialog, and runs only once the dialog's
    // window exists.
    dialog.setOnShowListener(new RenameShowListener(field, dialog));
    dialog.show();
  }

  // ---- scan result sheet ----

  public final void showResultSheet(ScanResult result, String bodyLead) {
    if (isFinishing()) return;
    TypedValue sheetStyle = new TypedValue();
    // Sheet theme comes from the current theme's attribute when it resolves, else from a fixed
    // style resource.
    int styleRes = getTheme().resolveAttribute(2130903156, sheetStyle, true)
        ? sheetStyle.resourceId : 2131755557;
    SheetDialog sheet = new SheetDialog(this, styleRes);
    sheet.cancelable = true;
    sheet.canceledOnTouchOutside = true;
    sheet.callback = new SheetCallback(sheet);
    sheet.getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);
    sheet.edgeToEdgeEnabled = sheet.getContext().getTheme()
        .obtainStyledAttributes(new int[] {2130903434}).getBoolean(0, false);
    // One holder built from this activity and the sheet is shared by the close button and all
    // three action rows.
    ActionHolder dismiss = 
            new ActionHolder(this, sheet, 18);
    int vis = ColorRes.getColor(this, 2131034228);
    int scannedI = ColorRes.getColor(this, 2131034229);
    int secondaryI = ColorRes.getColor(this, 2131034230);
    boolean dark = ScanHelpers.isDarkMode(this);

    LinearLayout outer = ScanHelpers.createColumn(this);
    outer.setPadding(ScanHelpers.dpToPx(this, 20), ScanHelpers.dpToPx(this, 18),
        ScanHelpers.dpToPx(this, 20), ScanHelpers.dpToPx(this, 20));
    outer.setBackground(ScanHelpers.roundedDrawable(this,
        ColorRes.getColor(this, 2131034161), ColorRes.getColor(this, 2131034231), 26));

    View handle = new View(this);
    handle.setBackground(ScanHelpers.roundedDrawable(this,
        ColorRes.getColor(this, 2131034231), Color.TRANSPARENT, 3));
    LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(
        ScanHelpers.dpToPx(this, 40), ScanHelpers.dpToPx(this, 5));
    hp.gravity = Gravity.CENTER_HORIZONTAL;
    hp.bottomMargin = ScanHelpers.dpToPx(this, 14);
    outer.addView(handle, hp);

    if (bodyLead != null) {
      TextView lead = ScanHelpers.createTextView(this, bodyLead, 13,
          ColorRes.getColor(this, 2131034141), true);
      lead.setPadding(ScanHelpers.dpToPx(this, 12), ScanHelpers.dpToPx(this, 8),
          ScanHelpers.dpToPx(this, 12), ScanHelpers.dpToPx(this, 8));
      lead.setBackground(ScanHelpers.roundedDrawable(this,
          ColorRes.getColor(this, 2131034142), Color.TRANSPARENT, 12));
      ScanHelpers.setDpMargins(lead, 0, 0, 0, 14);
      outer.addView(lead);
    }

    LinearLayout head = ScanHelpers.createRow(this);
    int[] grad = ScanHomeScreen.linkGradient;
    String kind = result.type;
    // Badge gradient per type: phone, sms, contact and upi keep the linkGradient default, and any
    // type not listed takes emptyGradient.
    switch (kind) {
      case "link":
        grad = ScanHomeScreen.idCardGradient;
        break;
      case "wifi":
        grad = ScanHomeScreen.qrGradient;
        break;
      case "phone":
      case "sms":
      case "contact":
      case "upi":
        break;
      default:
        grad = ScanHomeScreen.emptyGradient;
        break;
    }
    int picRes;
    // Icon per type, chosen separately from the gradient; product gets its own icon while keeping
    // the default gradient, and unlisted types share a fallback.
    switch (result.type) {
      case "product": picRes = 2131165367; break;
      case "sms":
      case "phone":
      case "contact": picRes = 2131165366; break;
      case "upi": picRes = 2131165368; break;
      case "link": picRes = 2131165356; break;
      case "wifi": picRes = 2131165375; break;
      default: picRes = 2131165373; break;
    }
    View badge = ScanHelpers.createIconBadge(this, picRes,
        grad[0], grad[1], 40, 20);
    head.addView(badge);
    head.addView(ScanHelpers.createSpacer(this, 12));
    TextView eyebrow = ScanHelpers.createTextView(this, result.title.toUpperCase(Locale.ROOT),
        12, secondaryI, true);
    eyebrow.setLetterSpacing(0.08f);
    head.addView(eyebrow, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    View x = ScanHelpers.createTintedIcon(this, 2131165350, scannedI, 22);
    x.setPadding(ScanHelpers.dpToPx(this, 9), ScanHelpers.dpToPx(this, 9),
        ScanHelpers.dpToPx(this, 9), ScanHelpers.dpToPx(this, 9));
    x.setLayoutParams(new LinearLayout.LayoutParams(ScanHelpers.dpToPx(this, 40),
        ScanHelpers.dpToPx(this, 40)));
    x.setBackground(ScanHelpers.rippleBackground(this,
        dark ? 0x14FFFFFF : 0x0D000000, Color.TRANSPARENT, 20));
    x.setContentDescription("Close");
    x.setOnClickListener(new UpdateOrCloseClickListener(2, dismiss));
    head.addView(x);
    outer.addView(head);

    // Long values shrink the font: more than 60 characters gives 17 instead of 23; text results
    // show up to 12 lines and others 3, ending in an ellipsis.
    TextView action = ScanHelpers.createSerifText(this, result.value,
        result.value.length() > 60 ? 17 : 23, vis);
    action.setTextIsSelectable(true);
    action.setMaxLines(result.type.equals("text") ? 12 : 3);
    action.setEllipsize(TextUtils.TruncateAt.END);
    ScanHelpers.setDpMargins(action, 0, 14, 0, 0);
    outer.addView(action);

    // Links also show the raw link in a selectable monospace box of up to four lines.
    if (result.type.equals("link")) {
      TextView clicks = ScanHelpers.createTextView(this, result.link, 13.5f, scannedI, false);
      clicks.setTypeface(Typeface.MONOSPACE);
      clicks.setTextIsSelectable(true);
      clicks.setMaxLines(4);
      clicks.setEllipsize(TextUtils.TruncateAt.END);
      clicks.setPadding(ScanHelpers.dpToPx(this, 12), ScanHelpers.dpToPx(this, 10),
          ScanHelpers.dpToPx(this, 12), ScanHelpers.dpToPx(this, 10));
      clicks.setBackground(ScanHelpers.roundedDrawable(this,
          ColorRes.getColor(this, 2131034888), ColorRes.getColor(this, 2131034231), 12));
      ScanHelpers.setDpMargins(clicks, 0, 10, 0, 0);
      outer.addView(clicks);
    }

    // details is a LinkedHashMap, so rows keep insertion order; an empty map adds no box.
    LinkedHashMap<String, String> details = result.details;
    if (!details.isEmpty()) {
      LinearLayout dataColumn = ScanHelpers.createColumn(this);
      dataColumn.setBackground(ScanHelpers.roundedDrawable(this,
          ColorRes.getColor(this, 2131034888), ColorRes.getColor(this, 2131034231), 12));
      dataColumn.setPadding(ScanHelpers.dpToPx(this, 12), ScanHelpers.dpToPx(this, 4),
          ScanHelpers.dpToPx(this, 12), ScanHelpers.dpToPx(this, 4));
      ScanHelpers.setDpMargins(dataColumn, 0, 12, 0, 0);
      for (Map.Entry<String, String> pair : details.entrySet()) {
        LinearLayout dataRow = ScanHelpers.createRow(this);
        dataRow.setPadding(0, ScanHelpers.dpToPx(this, 7), 0, ScanHelpers.dpToPx(this, 7));
        TextView k = ScanHelpers.createTextView(this, pair.getKey(), 13, secondaryI, false);
        dataRow.addView(k, new LinearLayout.LayoutParams(ScanHelpers.dpToPx(this, 92),
            ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView v = ScanHelpers.createTextView(this, pair.getValue(), 14.5f, vis, true);
        v.setTextIsSelectable(true);
        dataRow.addView(v, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        dataColumn.addView(dataRow);
      }
      outer.addView(dataColumn);
    }

    // One tinted box per warning, with its text colour depending on dark mode; an empty list adds
    // none.
    for (String box : result.warnings) {
      LinearLayout boxRow = ScanHelpers.createRow(this);
      boxRow.setGravity(Gravity.TOP);
      boxRow.setPadding(ScanHelpers.dpToPx(this, 12), ScanHelpers.dpToPx(this, 10),
          ScanHelpers.dpToPx(this, 12), ScanHelpers.dpToPx(this, 10));
      boxRow.setBackground(ScanHelpers.roundedDrawable(this,
          ColorRes.getColor(this, 2131034142), Color.TRANSPARENT, 12));
      boxRow.addView(ScanHelpers.createTintedIcon(this, 2131165374,
          ColorRes.getColor(this, 2131034141), 18));
      boxRow.addView(ScanHelpers.createSpacer(this, 10));
      boxRow.addView(ScanHelpers.createTextView(this, box, 13.5f,
          dark ? ColorRes.getColor(this, 2131034141) : 0xFF7A3A06, false),
          new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
      ScanHelpers.setDpMargins(boxRow, 0, 10, 0, 0);
      outer.addView(boxRow);
    }

    // The note, when present, is added below the details and warnings as plain secondary text.
    String note = result.note;
    if (note != null) {
      TextView hint = ScanHelpers.createTextView(this, note, 13, secondaryI, false);
      ScanHelpers.setDpMargins(hint, 2, 12, 2, 0);
      outer.addView(hint);
    }

    // The link row appears only when there is a link; its presence also shrinks the action row's
    // top margin from 18 to 10 and passes false instead of true as the primary row's last flag.
    if (result.link != null) {
      View shareHotspot = ScanHelpers.createOptionRow(this, result.linkLabel,
          2131165365, true);
      shareHotspot.setOnClickListener(new LinkActionListener(dismiss, result, 0));
      ScanHelpers.setDpMargins(shareHotspot, 0, 18, 0, 0);
      outer.addView(shareHotspot);
    }

    // Primary and Share rows split the width equally through weight 1, each with its own
    // LinkActionListener index.
    LinearLayout actions = ScanHelpers.createRow(this);
    ScanHelpers.setDpMargins(actions, 0, result.link != null ? 10 : 18, 0, 0);
    View primaryHotspot = ScanHelpers.createOptionRow(this, result.primaryLabel,
        2131165352, result.link == null);
    primaryHotspot.setOnClickListener(new LinkActionListener(dismiss, result, 1));
    actions.addView(primaryHotspot, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    actions.addView(ScanHelpers.createSpacer(this, 10));
    View moreHotspot = ScanHelpers.createOptionRow(this, "Share", 2131165372, false);
    moreHotspot.setOnClickListener(new LinkActionListener(dismiss, result, 2));
    actions.addView(moreHotspot, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    outer.addView(actions);

    // Card inside a padded frame inside a ScrollView, so tall results scroll within the sheet.
    FrameLayout sheetPage = new FrameLayout(this);
    sheetPage.addView(outer, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    int pad = ScanHelpers.dpToPx(this, 10);
    sheetPage.setPadding(pad, 0, pad, pad);
    ScrollView scroll = new ScrollView(this);
    scroll.addView(sheetPage);
    sheet.setContentView(scroll);
    sheet.setOnShowListener(new SheetShowListener(sheet));
    sheet.show();
  }
}
