package com.cymeto.bustrip_tianjin;

import android.util.Log;

import org.junit.Test;
import replacement.applog.LogServer;
import replacement.bus.BusServer;
import replacement.metro.MetroServer;
import replacement.xiongan.XiongAnServer;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start: brings the app up in Robolectric, prints what it registered, then reads the calls
 * file named by -Dcalls (one "Module.method [json args]" a line, # for comments) and prints every
 * answer. Run by the README's start command, not by the tests.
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
    System.out.println("started " + js.activity.get().getClass().getName());
    System.out.println("modules: " + js.instanceManager.getNativeModules().keySet());
    System.out.println("view managers: " + js.instanceManager.getViewManagers().keySet());
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")))) {
      if (line.isBlank() || line.startsWith("#")) continue;
      System.out.println("> " + line);
      List<Object[]> answers = js.call(line);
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
