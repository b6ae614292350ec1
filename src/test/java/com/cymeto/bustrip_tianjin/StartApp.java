package com.cymeto.bustrip_tianjin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import replacement.applog.LogServer;
import replacement.bus.BusServer;
import replacement.metro.MetroServer;
import replacement.xiongan.XiongAnServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: brings the app up in Robolectric, prints what it registered, then reads the calls
 * file named by -Dcalls (one "Module.method [json args]" a line, # for comments; also "am start",
 * "view", "command" and "wait" lines, below) and prints every answer. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() throws Exception {
    MetroServer.start();
    BusServer.start();
    XiongAnServer.start();
    LogServer.start();
    JsDriver js = new JsDriver();
    int logsSeen = ShadowLog.getLogs().size();
    Map<String, View> views = new HashMap<>();
    System.out.println("started " + js.activity.get().getClass().getName());
    System.out.println("modules: " + js.instanceManager.getNativeModules().keySet());
    System.out.println("view managers: " + js.instanceManager.getViewManagers().keySet());
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")))) {
      if (line.isBlank() || line.startsWith("#")) continue;
      System.out.println("> " + line);
      String[] words = line.split(" ", 4);
      List<Object[]> answers;
      if (words[0].equals("am")) {
        // As adb's "am start -n package/class --es key value": a screen started from an intent.
        Intent intent = new Intent().setClassName(js.activity.get(), words[3].substring(words[3].indexOf('/') + 1).split(" ")[0]);
        String[] extras = line.split(" --es ");
        for (int i = 1; i < extras.length; i++) intent.putExtra(extras[i].split(" ")[0], extras[i].split(" ")[1]);
        Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        answers = js.collect(true);
      } else if (words[0].equals("view")) {
        // "view Name {props}": the view JS renders as <Name ...props />, made by its manager and shown.
        View view = js.view(words[1], JSON.parseObject(line.split(" ", 3)[2], Feature.OrderedField));
        js.activity.get().addContentView(view, new ViewGroup.LayoutParams(-1, -2));
        views.put(words[1], view);
        answers = js.collect(true);
      } else if (words[0].equals("command")) {
        // "command Name command [args]": a command JS sends to the last view of that name.
        ViewManager<View, Object> manager = js.instanceManager.getViewManagers().get(words[1]);
        manager.receiveCommand(views.get(words[1]), manager.getCommandsMap().get(words[2]),
            Arguments.makeNativeArray(JSON.parseArray(words[3])));
        answers = js.collect(true);
      } else if (words[0].equals("wait")) {
        // "wait seconds": the app's clock moves on.
        JsDriver.idle(Duration.ofSeconds(Long.parseLong(words[1])));
        answers = js.collect(false);
      } else {
        answers = js.call(line);
      }
      if (answers.isEmpty()) System.out.println("< returned, no answer");
      for (Object[] answer : answers) System.out.println("< " + JsDriver.print(answer));
      // What the app and the stand-ins logged at INFO or above.
      List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
      for (; logsSeen < logs.size(); logsSeen++) {
        ShadowLog.LogItem log = logs.get(logsSeen);
        if (log.type >= Log.INFO) System.out.println("  log " + log.tag + ": " + log.msg);
      }
    }
  }
}
