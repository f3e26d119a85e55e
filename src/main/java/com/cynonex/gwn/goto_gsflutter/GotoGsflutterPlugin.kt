/*
 * Registers the "goto_gsflutter" method channel and answers three calls from Dart: the Android
 * release string, the WebView cookie string for a given domain, and a trigger that hands a gateway
 * IP to GotoGsFlutterEngine. onAttachedToEngine must run before any call arrives, because it
 * creates the lateinit channel and installs this object as its handler. onDetachedFromEngine
 * removes the handler again.
 */
package com.cynonex.gwn.goto_gsflutter

import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.webkit.CookieManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class GotoGsflutterPlugin: FlutterPlugin, MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "goto_gsflutter")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
     if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else if (call.method == "getCookie") {
        val domainStr = call.argument<String>("domain")
        // A missing or empty domain is answered with "" without reaching CookieManager. Otherwise
        // the value getCookie returns is passed through unchanged, and that value may be null.
        if (!TextUtils.isEmpty(domainStr)) {
            val cookieManager = CookieManager.getInstance()
            result.success(cookieManager.getCookie(domainStr));
        } else {
            result.success("")
        }
    } else if(call.method == "startDeviceManagement") {
        val gatewayIP = call.argument<String>("ip")
        Log.e("GotoGsflutterPlugin", "ip: " + gatewayIP)
        // TextUtils.isEmpty treats null as empty, so the !! below is reached only with a non-null
        // IP.
        if (!TextUtils.isEmpty(gatewayIP)) {
            GotoGsFlutterEngine.getInstance().OnGotTrigger(gatewayIP!!)
        }
        // The reply is sent whether or not the trigger fired, so the Dart future always completes.
        result.success("")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
