package io.flutter.plugins;

import io.flutter.plugin.common.PluginRegistry;
import com.syrovio.sketch_board.SketchBoardPlugin;

/**
 * Generated file. Do not edit.
 */
public final class GeneratedPluginRegistrant {
  public static void registerWith(PluginRegistry registry) {
    SketchBoardPlugin.registerWith(registry.registrarFor("com.syrovio.sketch_board.SketchBoardPlugin"));
  }
}
