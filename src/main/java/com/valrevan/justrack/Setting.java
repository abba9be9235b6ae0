/*
 * Settings screen that stores the alarm-push switch in the "UserInfo" preferences and, while the
 * switch is on, polls the server for alarms and shows them as system notifications. Turning push
 * on makes settingpushhandler the application-wide pushhandler and starts GetAlarmThread. That
 * thread replaces the local alarm table with the fetched list, signals the handler, and
 * reschedules itself every 10 seconds through pushhandler while "IsPush" stays true. The handler
 * then runs Getcarinfo to fill the application's systemNo map before posting one notification per
 * alarm; the other rows open feedback, an about dialog and a locale-chosen terms page.
 */
package com.valrevan.justrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrevan.entity.Alarm;
import com.valrevan.entity.SResponse;
import com.valrevan.entity.Vehicle;
import com.valrevan.util.DBUtil;
import com.valrevan.util.ValreVanClient;

import java.util.List;
import java.util.Locale;

/**
 * 设置界面，包含消息推送的开启和关闭
 */
@SuppressLint("HandlerLeak")
public class Setting extends Activity {
    private RelativeLayout feedback;
    private RelativeLayout about;
    private View termsLayout;
    private ImageButton backButton;
    private Button pushnewsbtn;
    /**
     * Mirrors the "IsPush" preference for this screen; the toggle updates both together, so
     * successive clicks alternate between the enable and disable branches.
     */
    private boolean ispushnews = false;
    /**
     * Used by the feedback click; only its target class is set before each start.
     */
    private Intent intent = new Intent();
    SWApplication glob;
    public Handler handler;
    /**
     * Written by GetAlarmThread from the latest successful response and read on the main thread
     * when notifications are posted; it stays null until a fetch succeeds.
     */
    private List<Alarm> alarms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // get global
        glob = (SWApplication) getApplicationContext();
        glob.sp = getSharedPreferences("UserInfo",
                Context.MODE_PRIVATE);
        backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pushnewsbtn = (Button) findViewById(R.id.settin_pushnews);
        // Restoring a saved true value only changes the button image; polling is started from the
        // click handler, not here.
        ispushnews = glob.sp.getBoolean("IsPush", false);
        if (ispushnews) {
            pushnewsbtn.setBackgroundResource(R.drawable.setting_btnselect);
            ispushnews = true;
        }
        pushnewsbtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ispushnews) {
                    // Setting pushhandler routes GetAlarmThread's messages to this screen's
                    // settingpushhandler, which reads this screen's alarms. Value 2 marks that
                    // Setting handles the push.
                    if (glob.activity != 2) {
                        glob.activity = 2;
                    }
                    glob.pushhandler = settingpushhandler;
                    glob.sp.edit().putBoolean("IsPush", true).commit();
                    pushnewsbtn.setBackgroundResource(R.drawable.setting_btnselect);
                    ispushnews = true;
                    new GetAlarmThread().start();
                } else {
                    glob.sp.edit().putBoolean("IsPush", false).commit();
                    pushnewsbtn.setBackgroundResource(R.drawable.settin_btnnormal);
                    ispushnews = false;
                    // Removing the pending Runnable cancels the next scheduled fetch. A
                    // GetAlarmThread that is already mid-request reads "IsPush" as false when it
                    // finishes and does not repost, so the loop stops either way.
                    if (glob.pushhandler != null && glob.pushthread != null) {
                        glob.pushhandler.removeCallbacks(glob.pushthread);
                    }
                }
            }
        });
        feedback = (RelativeLayout) findViewById(R.id.feedback);
        feedback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(Setting.this, Feedback.class);
                startActivity(intent);
            }
        });
        about = (RelativeLayout) findViewById(R.id.setting_about);
        about.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                aboutTbit();
            }
        });

        termsLayout = findViewById(R.id.setting_serviceTerms);
        termsLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showTerms();
            }
        });
    }

    private void showTerms() {
        // Uses the country code, not the language: a zh_CN default picks the Chinese page, while
        // zh_TW or any other country falls back to the US page.
        String language = Locale.getDefault().getCountry();
        String url = "file:///android_asset/permission_us.html";
        if ("CN".equals(language)) { // choose url based on the country
            url = "file:///android_asset/permission_zh.html";
        }
        Intent intent = new Intent(this, Web_Activity.class);
        intent.putExtra("title", getString(R.string.Setting_terms));
        intent.putExtra("web_url", url);
        startActivity(intent);
    }

    private void aboutTbit() {
        AlertDialog.Builder aboutbulider = new AlertDialog.Builder(Setting.this);
        aboutbulider.setTitle(R.string.Setting_about);
        TextView textview = new TextView(this);

        textview.setBackgroundColor(Color.WHITE);
        textview.setTextColor(Color.BLACK);
        textview.setTextSize(18);
        textview.setLineSpacing(0, 1.2f);
        // Linkify.ALL makes web addresses, email addresses and phone numbers in the about text
        // tappable.
        textview.setAutoLinkMask(Linkify.ALL);
        textview.setPadding(10, 0, 0, 0);
        textview.setText(getResources().getString(R.string.about));
        aboutbulider.setView(textview);
        aboutbulider.setPositiveButton(R.string.OK_LABEL,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        aboutbulider.create().show();
    }

    /**
     * Created during field initialisation on the main thread, so it binds to the main looper, and
     * handleMessage can use the notification service and views directly.
     */
    private Handler settingpushhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Case 0 comes from GetAlarmThread after the database refresh; case 1 comes from
            // Getcarinfo once the vehicle lookups are done.
            switch (msg.what) {
                case 0:
                    new Getcarinfo().start();
                    break;
                case 1:
                    // Notification ids and PendingIntent request codes both run 0, 1, 2… within
                    // each batch, so every alarm gets its own entry. A later batch replaces
                    // earlier entries with the same index; for three alarms the ids are 0, 1 and
                    // 2.
                    int reqcode = 0;
                    for (Alarm alarm : alarms) {
                        NotificationManager  notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        Intent  intent = new Intent(Setting.this, AlarmList.class);// 报警消息
                        PendingIntent  pendingIntent = PendingIntent
                                .getActivity(Setting.this, reqcode, intent, 0);
                        Notification  notification = new Notification.Builder(Setting.this).setSmallIcon(R.drawable.icon)
                                .setTicker("test").setWhen(System.currentTimeMillis()).setContentTitle("通知")
                                .setContentText(alarm.getAlarmType() + "  " + alarm.getTime())
                                .setContentIntent(pendingIntent).getNotification();
                        notificationManager.notify(reqcode, notification);
                        reqcode++;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    class GetAlarmThread extends Thread {
        @Override
        public void run() {
            Log.d("settingtest", "12");
            Message msg = new Message();
            SResponse response = ValreVanClient.getAlarmList();
            // A failed fetch sends no message and leaves both the database and glob.alarms as they
            // were.
            if (response.getCode() != 0) {
                Log.d("settingtest", "fail");
            } else {
                // The table is ensured first, then every stored row is deleted by systemNo and
                // time before the fetched list is inserted. With 3 stored rows and 2 fetched
                // alarms, the table ends with exactly those 2.
                DBUtil.createAlarm(getApplicationContext());
                List<Alarm> storedAlarms = DBUtil.getAllAlarm(getApplicationContext());
                for (Alarm alarm : storedAlarms) {
                    DBUtil.delAlarm(getApplicationContext(), alarm.getSystemNo(), alarm.getTime());
                }
                msg.what = 0;
                alarms = (List<Alarm>) response.getResult();
                for (Alarm alarm : alarms) {
                    DBUtil.addAlarm(getApplicationContext(), alarm);
                }
                // Re-reading from the database hands Getcarinfo the stored copy rather than the
                // response list.
                glob.alarms = DBUtil.getAllAlarm(getApplicationContext());
                glob.pushhandler.sendMessage(msg);
            }
            // Runs whether or not the request succeeded, while push is still on. A failed fetch
            // still retries after 10000 ms (10 s).
            if (glob.sp.getBoolean("IsPush", false))
            glob.pushhandler.postDelayed(glob.pushthread = new Runnable() {
                @Override
                public void run() {
                    new GetAlarmThread().start();
                }
            }, 10000);
        }
    }

    public class Getcarinfo extends Thread {
        @Override
        public void run() {
            // containsKey skips repeat lookups for the same systemNo, while a failed lookup leaves
            // the key absent so a later alarm retries it.
            for (Alarm alarm : glob.alarms) {
                if (!glob.systemNoVehNoMap.containsKey(alarm.getSystemNo())) {
                    SResponse response = ValreVanClient.getVehicleBySystemNo(alarm.getSystemNo());
                    if (response.getCode() == 0) {
                        Vehicle vehicle = (Vehicle) response.getResult();
                        glob.systemNoVehNoMap.put(vehicle.getSystemNo(), vehicle.getVehNoF());
                    }
                }
            }
            // Sent directly to this screen's handler rather than to glob.pushhandler, so the
            // notification step always runs in this Activity.
            Message message = new Message();
            message.what = 1;
            settingpushhandler.sendMessage(message);
            super.run();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held Back key repeats with counts above 0, so only the first press finishes the
        // screen; returning false leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }

}
