/*
 * Application object that hosts the React Native runtime and holds process-wide shared objects.
 * onCreate stores the instance in a static field, then initializes SoLoader and the universal
 * image loader with its default configuration. The React host lists the native packages bridged to
 * JavaScript and loads the "index" JS module. getDaoSession lazily opens a greenDAO session on its
 * first call and uses the static instance as its context, so it relies on onCreate having run
 * first.
 */
package com.cyvirix;

import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDexApplication;

import cn.reactnative.modules.qq.QQPackage;
import cn.robotpen.model.db.DaoMaster;
import cn.robotpen.model.db.DaoSession;
import cn.robotpen.pen.RobotPenService;

import com.BV.LinearGradient.LinearGradientPackage;
import com.RNFetchBlob.RNFetchBlobPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.corbt.keepawake.KCKeepAwakePackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.github.yamill.orientation.OrientationPackage;
import com.imagepicker.ImagePickerPackage;
import com.iou90.autoheightwebview.AutoHeightWebViewPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.oblador.vectoricons.VectorIconsPackage;
import com.theweflex.react.WeChatPackage;

import java.util.Arrays;
import java.util.List;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

public class MainApplication extends MultiDexApplication implements ReactApplication {

  /**
   * Set in onCreate and never cleared, so getInstance returns null only before the application has
   * been created.
   */
  private static MainApplication instance = null;

  /**
   * Built once per application and returned by getReactNativeHost, which React Native calls to get
   * the packages and entry module.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // Returning false turns off React Native's developer support, such as the dev menu and the
      // reload from a packager.
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // Each package contributes native modules or views to the JS side, and MyReactPackage is the
      // app's own entry. If a module a screen uses is removed from this list, the screen fails at
      // runtime rather than at compile time.
      return Arrays.<ReactPackage>asList(
        new MainReactPackage(),
        new VectorIconsPackage(),
        new ImagePickerPackage(),
        new AutoHeightWebViewPackage(),
        new LinearGradientPackage(),
        new RNDeviceInfo(),
        new RNFetchBlobPackage(),
        new SplashScreenReactPackage(),
        new MyReactPackage(),
        new WeChatPackage(),
        new OrientationPackage(),
        new KCKeepAwakePackage(),
        new ReactVideoPackage(),
        new QQPackage()
      );
    }

    @Override
    protected String getJSMainModuleName() {
      // The JS bundle's entry module, matching the registered "index" file.
      return "index";
    }
  };

  public static MainApplication getInstance() {
    return instance;
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Assigned before anything else so that getInstance and getDaoSession work once onCreate has
    // started.
    instance = this;
    // SoLoader must be initialized before React Native loads its native libraries.
    SoLoader.init(this, /* native exopackage */ false);
    ImageLoader imageLoader = ImageLoader.getInstance();
    // ImageLoader is a process-wide singleton and must be initialized before any screen displays
    // images through it.
    imageLoader.init(ImageLoaderConfiguration.createDefault(this));
  }

  @Override
  public void onTerminate() {
    // 程序终止的时候执行
    super.onTerminate();
  }

  private DaoSession daoSession;
  /**
   * The getter below returns this public field as is, and it stays null until a caller assigns it.
   */
  public RobotPenService robotPenService;

  public RobotPenService getRobotPenService(){
    return this.robotPenService;
  }


  /**
   * On the first call it opens, or creates, the database file "defaut.db" (spelled this way)
   * through DevOpenHelper, wraps the writable connection in a DaoMaster and caches the new
   * session. Every later call returns that same cached session.
   */
  public DaoSession getDaoSession() {
    //第一步，获取DaoSession对象
    if(null==daoSession) {
      //创建一个SQLiteOpenHelper实例
      DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(instance, "defaut.db");

      //获取数据库连接
      SQLiteDatabase db = helper.getWritableDatabase();
      //获取数据库对象
      DaoMaster daoMaster = new DaoMaster(db);
      //获取DaoSession对象
      daoSession = daoMaster.newSession();
    }
    return daoSession;
  }
}
