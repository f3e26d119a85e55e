/*
 * Connects the network_info method channel to the app: on attach it builds a NetworkInfo and the
 * channel handler from the application context and installs it; on detach it calls stopAuto on the
 * handler, then clears the channel's handler.
 */
package com.cynonex.network_info

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel

class NetworkInfoPlugin : FlutterPlugin {
  private lateinit var channel: MethodChannel
  private lateinit var handler: NetworkInfoMethodChannelHandler

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    val context = flutterPluginBinding.applicationContext
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "network_info")
    handler = NetworkInfoMethodChannelHandler(context, NetworkInfo(context), channel)
    channel.setMethodCallHandler(handler)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Both fields are lateinit, so detach must follow an attach or this throws.
    handler.stopAuto()
    channel.setMethodCallHandler(null)
  }
}
