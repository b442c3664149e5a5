/*
 * Shows a paged list of information items fetched from the web, filtered by university, time and
 * major, and lets the user collect items into a local database with a reminder alarm. Every
 * network fetch runs on a new background thread, and results come back as messages to
 * handleMessage on the UI thread, which builds or refreshes the views. The first load goes init,
 * then MSG_MAIN_PAGE_LOAD_FINISH, then initCompnents, then initMainList. Filter changes go through
 * GetConditionalInfoThread and footer taps through GetMoreThread. Those threads share the paging
 * counters, the filter strings and mainInfoList with the UI thread.
 */
package org.torbebex.xuanjianghui.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.torbebex.xuanjianghui.activities.R;
import org.torbebex.xuanjianghui.adapters.MainInfoListAdapter;
import org.torbebex.xuanjianghui.adapters.SpinnerAdapter;
import org.torbebex.xuanjianghui.database.InformationDatabase;
import org.torbebex.xuanjianghui.model.Information;
import org.torbebex.xuanjianghui.net.WebCrawler;
import org.torbebex.xuanjianghui.utils.AlarmUtils;
import org.torbebex.xuanjianghui.utils.Constant;
import org.torbebex.xuanjianghui.utils.Utils;
import org.torbebex.xuanjianghui.view.MyActivity;
import org.torbebex.xuanjianghui.view.SpinnerButton;

/**
 * Acts as its own Handler.Callback, so each background result and each message sent by the adapter
 * or the spinners arrives in handleMessage.
 */
public class MainActivity extends MyActivity implements Handler.Callback {

    /**
     * Stays null until a load error shows the error image. MSG_MAIN_PAGE_LOAD_FINISH uses a
     * non-null value to know it must hide the image and show the list again.
     */
    ImageView errorImage;

    /**
     * Set when a next-page load starts and cleared by its success or error message. A footer tap
     * is ignored while it is true.
     */
    public boolean isGettingData = false;

    private ListView infoList;

    private SpinnerButton universitySpinner;
    private SpinnerButton timeSpinner;
    private SpinnerButton majorSpinner;
    private TextView grayLayer;

    private MainInfoListAdapter mainInfoAdapter;
    private SpinnerAdapter universityAdapter;

    private Handler handler;
    private WebCrawler webCrawler;
    private InformationDatabase infoDatabase;

    /**
     * Filter values passed to getPageQuantity. Null means no filter on that field, and it matches
     * spinner position 0.
     */
    private String currentUniversity = null;
    private String currentTime = null;
    private String currentMajor = null;

    private View listFooter;
    private ProgressBar listFooterProgress;

    private int screenWidth;

    /**
     * Selected spinner positions. Each listener compares against these, so choosing the same item
     * again starts no fetch.
     */
    private int currentUniversityChoice = 0;
    private int currentTimeChoice = 0;
    private int currentMajorChoice = 0;

    private ArrayList<Information> mainInfoList = new ArrayList<Information>();
    private ArrayList<String> universityList = new ArrayList<String>();

    /**
     * The page shown last and the total page count. More pages can load only while currentPageNum
     * is below infoPageNum.
     */
    private int currentPageNum;
    private int infoPageNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the window feature to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        setContentView(R.layout.activity_main_main);
        // Created on the UI thread, so the background threads' messages are handled there.
        handler = new Handler(this);
        infoDatabase = new InformationDatabase(this);
        init();
    }

    /**
     * Runs on startup and again when the error image is tapped. The fetch runs on a new background
     * thread, and the outcome is reported only through handler messages.
     */
    private void init() {
        showDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                webCrawler = WebCrawler.getInstance();
                // Null for all three arguments asks for the page count with no filter.
                infoPageNum = webCrawler.getPageQuantity(null, null, null);
                // Three failure points share MSG_GET_WEB_ERROR: a page count of 0, no universities, or
                // an empty first page. Each shows the error image.
                if (infoPageNum == 0) {
                    handler.sendEmptyMessage(Constant.MSG_GET_WEB_ERROR);
                } else {
                    currentPageNum = 1;
                    universityList = webCrawler.getUniversities();
                    if (universityList.isEmpty()) {
                        handler.sendEmptyMessage(Constant.MSG_GET_WEB_ERROR);
                    } else {
                        // Index 0 becomes the no-filter entry, which is why the university
                        // listener maps position 0 to a null university.
                        universityList.add(0, "所有学校");
                        mainInfoList = webCrawler.getMainPageInfoList(1);
                        if (mainInfoList.isEmpty()) {
                            handler.sendEmptyMessage(Constant.MSG_GET_WEB_ERROR);
                        } else {
                            for (int i = 0; i < mainInfoList.size(); i++) {
                                Information info = mainInfoList.get(i);
                                // Marks each row already stored in the local database, so the list
                                // can show its collected state.
                                info.isCollected = infoDatabase.isExist(info.companyName,
                                        info.universityName);
                                mainInfoList.set(i, info);
                            }
                            final Message msg = new Message();
                            msg.what = Constant.MSG_MAIN_PAGE_LOAD_FINISH;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }

        }).start();
    }

    /**
     * Runs on the UI thread after each successful first load and binds the three filter spinners
     * and the list. It needs universityList and mainInfoList to be filled already.
     */
    private void initCompnents() {
        // 初始化遮盖
        grayLayer = (TextView) findViewById(R.id.tv_main_graycover);
        // 初始化筛选导航
        universitySpinner = (SpinnerButton) findViewById(R.id.spn_main_tab_universities);
        universitySpinner.setTypeface(Typeface.SANS_SERIF);
        // Guarantees the no-filter entry at index 0 even if no university list was stored.
        if (universityList.isEmpty()) {
            universityList.add("所有学校");
        }
        universityAdapter = new SpinnerAdapter(this, universityList);
        universitySpinner.setAdapter(universityAdapter, screenWidth, handler);
        // The three spinners share the screen width equally, for example 1080 px gives 360 px
        // each.
        universitySpinner.setWidth(screenWidth / 3);
        universitySpinner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if (position != currentUniversityChoice) {
                    currentUniversityChoice = position;
                    if (position == 0) {
                        currentUniversity = null;
                    } else {
                        currentUniversity = universitySpinner.getText()
                                .toString();
                    }
                    // Choosing a university clears any major filter. A major filter is never
                    // combined with the other two filters.
                    if (currentMajorChoice != 0) {
                        currentMajor = null;
                        currentMajorChoice = 0;
                        majorSpinner.setText("所有专业");
                    }
                    // The fields above are set before the thread starts, so the thread reads the
                    // new filter.
                    new Thread(new GetConditionalInfoThread()).start();
                }
            }
        });

        timeSpinner = (SpinnerButton) findViewById(R.id.spn_main_tab_time);
        timeSpinner.setTypeface(Typeface.SANS_SERIF);
        ArrayList<String> timeList = new ArrayList<String>();
        timeList.add("今后信息");
        timeList.add("过期信息");
        SpinnerAdapter timeAdapter = new SpinnerAdapter(this, timeList);
        timeSpinner.setAdapter(timeAdapter, screenWidth, handler);

        timeSpinner.setWidth(screenWidth / 3);
        timeSpinner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (position != currentTimeChoice) {
                    currentTimeChoice = position;
                    if (position == 0) {
                        currentTime = null;
                        // Tells the adapter whether the rows are past items, which match the
                        // "before" time filter.
                        mainInfoAdapter.setIsPast(false);
                    } else {
                        currentTime = "before";
                        mainInfoAdapter.setIsPast(true);
                    }
                    if (currentMajorChoice != 0) {
                        currentMajor = null;
                        currentMajorChoice = 0;
                        majorSpinner.setText("所有专业");
                    }
                    new Thread(new GetConditionalInfoThread()).start();
                }
            }

        });

        majorSpinner = (SpinnerButton) findViewById(R.id.spn_main_tab_majors);
        majorSpinner.setTypeface(Typeface.SANS_SERIF);
        SpinnerAdapter majorAdapter = new SpinnerAdapter(this, Utils.getMajors());
        majorSpinner.setAdapter(majorAdapter, screenWidth, handler);

        majorSpinner.setWidth(screenWidth / 3);
        majorSpinner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (position != currentMajorChoice) {
                    currentMajorChoice = position;
                    if (position == 0) {
                        currentMajor = null;
                    } else {
                        currentMajor = majorSpinner.getText().toString();
                    }
                    // A major filter resets both the university and the time filter to position 0,
                    // keeping the rule that the major filter stands alone.
                    if (currentUniversityChoice != 0) {
                        currentUniversity = null;
                        currentUniversityChoice = 0;
                        universitySpinner.setText("所有学校");
                    }
                    if (currentTimeChoice != 0) {
                        currentTime = null;
                        currentTimeChoice = 0;
                        timeSpinner.setText("今后信息");
                    }
                    new Thread(new GetConditionalInfoThread()).start();
                }
            }

        });

        // 初始化ListView
        infoList = (ListView) findViewById(R.id.lv_main_informations);
        infoList.setDivider(null);
        listFooter = getLayoutInflater().inflate(
                R.layout.main_list_footer_layout, null);
        TextView listFooterText = ((TextView) listFooter
                .findViewById(R.id.main_list_footer_text));
        listFooterText.setTypeface(Typeface.SANS_SERIF);
        // The footer is added unless a child view already sits at index mainInfoList.size(). The
        // footer row then follows the data rows.
        if (infoList.getChildAt(mainInfoList.size()) == null) {
            infoList.addFooterView(listFooter);
        }
        listFooterProgress = ((ProgressBar) findViewById(R.id.main_list_footer_progress));

        initMainList();
    }

    /**
     * Builds a new adapter around the current mainInfoList. It must be rerun whenever that list
     * reference is replaced, because the old adapter still holds the old list.
     */
    private void initMainList() {
        mainInfoAdapter = new MainInfoListAdapter(this, mainInfoList, handler,
                screenWidth);
        if (currentTime == null) {
            mainInfoAdapter.setIsPast(false);
        } else {
            mainInfoAdapter.setIsPast(true);
        }
        infoList.setAdapter(mainInfoAdapter);
        infoList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions 0 to size-1 are data rows. Position size is the footer added in
                // initCompnents, and tapping it asks for the next page.
                if (position == mainInfoList.size()) {
                    // This stops a second page load from starting while one is still running.
                    // MSG_MAIN_GET_MORE_INFO or MSG_GET_MORE_ERROR clears it.
                    if (!isGettingData) {

                        // For example, with infoPageNum 3 and currentPageNum 3, the user gets the
                        // no-more-information toast and no thread starts.
                        if (currentPageNum >= infoPageNum) {
                            handler.sendEmptyMessage(Constant.MSG_NO_MORE_INFORMATION);
                        } else {
                            isGettingData = true;
                            listFooterProgress.setVisibility(View.VISIBLE);
                            new Thread(new GetMoreThread()).start();
                        }
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, DetailsActivity.class);
                    // Passes the whole Information object as the extra that DetailsActivity
                    // receives.
                    intent.putExtra("information", mainInfoList.get(position));
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in_animation,
                            R.anim.left_out_animation);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Analytics session tracking, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
        // The adapter is null until the first load succeeds. After that, every resume re-reads the
        // collected flags, then MSG_MAIN_GET_MORE_INFO redraws the list.
        if (mainInfoAdapter != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < mainInfoList.size(); i++) {
                        Information info = mainInfoList.get(i);
                        info.isCollected = infoDatabase.isExist(info.companyName,
                                info.universityName);
                        mainInfoList.set(i, info);
                    }
                    // Sent with no obj, so handleMessage adds no rows and only notifies the
                    // adapter.
                    handler.sendEmptyMessage(Constant.MSG_MAIN_GET_MORE_INFO);
                }
            }).start();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Loads the page after currentPageNum and hands its rows to the UI thread. It runs only when
     * the footer tap has set isGettingData.
     */
    class GetMoreThread implements Runnable {
        @Override
        public void run() {
            // The counter goes up before the fetch. If page 2 becomes 3 and the fetch returns
            // nothing, it drops back to 2, so the next tap asks for page 3 again.
            currentPageNum++;
            ArrayList<Information> list = webCrawler
                    .getMainPageInfoList(currentPageNum);
            if (!list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    Information info = list.get(i);
                    info.isCollected = infoDatabase.isExist(info.companyName,
                            info.universityName);
                    list.set(i, info);
                }
                // The rows join the list on the UI thread, with MSG_MAIN_GET_MORE_INFO.
                handler.obtainMessage(Constant.MSG_MAIN_GET_MORE_INFO, list).sendToTarget();
            } else {
                currentPageNum--;
                handler.sendEmptyMessage(Constant.MSG_GET_MORE_ERROR);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // MSG_MAIN_COLLECT, MSG_SHOW_GRAY, MSG_DISMISS_GRAY and MSG_MAIN_UNCOLLECT are never sent
        // within this class. The handler is also handed to the list adapter and the three spinners.
        switch (msg.what) {
            // arg1 holds the row position in mainInfoList.
            case Constant.MSG_MAIN_COLLECT:
                int position = msg.arg1;
                Information cInfo = mainInfoList.get(position);
                Date d = Utils.stringToDate(cInfo.holdTime);
                // The reminder time is the evening before the event at 19:00, for example an event
                // on the 10th gives 19:00 on the 9th. Date is lenient, so day 1 rolls back into
                // the previous month.
                d.setDate(d.getDate() - 1);
                d.setHours(19);
                d.setMinutes(0);
                // An alarm is set only if that reminder time is still in the future. Otherwise the
                // item is stored with hasAlarm false.
                if (d.getTime() > System.currentTimeMillis()) {
                    cInfo.hasAlarm = true;
                    AlarmUtils.setAlarm(this, cInfo.companyName, cInfo.universityName,
                            d.getTime());
                } else {
                    cInfo.hasAlarm = false;
                }
                // The reminder time is stored as a GMT string on the item whether or not an alarm
                // was set.
                cInfo.alarmTime = d.toGMTString();
                // The item is marked collected, and the toast shown, only when the insert succeeds;
                // otherwise the alarm set above is cancelled.
                if (infoDatabase.insert(cInfo)) {
                    cInfo.isCollected = true;
                    mainInfoList.set(position, cInfo);
                    Toast.makeText(this, R.string.collect_suc, Toast.LENGTH_SHORT).show();
                } else if (cInfo.hasAlarm) {
                    AlarmUtils.cancelAlarm(this, cInfo.companyName, cInfo.universityName);
                }
                mainInfoAdapter.notifyDataSetChanged();
                break;
            case Constant.MSG_MAIN_PAGE_LOAD_FINISH:
                // A non-null errorImage means this load is a retry after an error, so the error
                // image is hidden and the list shown again.
                if (errorImage != null) {
                    errorImage.setVisibility(View.GONE);
                    infoList.setVisibility(View.VISIBLE);
                    errorImage = null;
                }
                initCompnents();
                finishDialog();
                break;
            // GetConditionalInfoThread has already replaced mainInfoList and reset the paging
            // counters before sending this message.
            case Constant.MSG_MAIN_GET_CONDITIONAL:
                initMainList();
                finishDialog();
                break;
            case Constant.MSG_MAIN_GET_MORE_INFO:
                // obj is null when onResume sends this message only to refresh the collected
                // flags.
                if (msg.obj != null) {
                    mainInfoList.addAll((ArrayList<Information>) msg.obj);
                }
                mainInfoAdapter.notifyDataSetChanged();
                listFooterProgress.setVisibility(View.GONE);
                // Clearing the flag here lets the footer start another page load.
                isGettingData = false;
                break;
            case Constant.MSG_MAIN_START_WEB:
                showDialog();
                break;
            case Constant.MSG_NO_MORE_INFORMATION:
                Toast.makeText(this, R.string.no_more_info, Toast.LENGTH_SHORT).show();
                break;
            case Constant.MSG_SHOW_GRAY:
                grayLayer.setVisibility(View.VISIBLE);
                break;
            case Constant.MSG_DISMISS_GRAY:
                grayLayer.setVisibility(View.GONE);
                break;
            // Undoes a collect: the alarm is cancelled and the row deleted, and the item's flags
            // are reset before the list is refreshed.
            case Constant.MSG_MAIN_UNCOLLECT:
                int uncollectPosition = msg.arg1;
                Information uncollectInfo = mainInfoList.get(uncollectPosition);
                uncollectInfo.hasAlarm = false;
                AlarmUtils.cancelAlarm(this, uncollectInfo.companyName,
                        uncollectInfo.universityName);
                infoDatabase.delete(uncollectInfo.companyName,
                        uncollectInfo.universityName);
                uncollectInfo.isCollected = false;
                mainInfoList.set(uncollectPosition, uncollectInfo);
                mainInfoAdapter.notifyDataSetChanged();
                Toast.makeText(this, R.string.uncollect_suc, Toast.LENGTH_SHORT).show();
                break;
            case Constant.MSG_GET_WEB_ERROR:
                finishDialog();
                // The error image's reference is kept so a later successful load can hide it.
                errorImage = ((ImageView) findViewById(R.id.iv_main_error_image));
                errorImage.setVisibility(View.VISIBLE);
                // infoList is still null when the first load fails, because initCompnents has not
                // run yet.
                if (infoList == null) {
                    infoList = ((ListView) findViewById(R.id.lv_main_informations));
                }
                infoList.setVisibility(View.GONE);
                errorImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the error image reruns the whole first load.
                        init();
                    }
                });
                break;
            case Constant.MSG_GET_MORE_ERROR:
                listFooterProgress.setVisibility(View.GONE);
                isGettingData = false;
                Toast.makeText(this, R.string.get_web_error, Toast.LENGTH_SHORT).show();
                break;
            // The previous list and adapter stay in place. Only the progress dialog closes and a
            // toast is shown.
            case Constant.MSG_GET_CONDITIONAL_ERROR:
                finishDialog();
                Toast.makeText(this, R.string.get_web_error, Toast.LENGTH_SHORT).show();
                break;
        }
        return false;
    }

    /**
     * Reloads page 1 with the current filter fields. It shows the progress dialog first and then
     * reports success or failure through the handler.
     */
    class GetConditionalInfoThread implements Runnable {
        @Override
        public void run() {
            handler.sendEmptyMessage(Constant.MSG_MAIN_START_WEB);
            // The page fetch below takes only a page number, so the filters reach the crawler only
            // through this call. That is why this call has to come first.
            int num = webCrawler.getPageQuantity(
                    currentUniversity, currentTime, currentMajor);
            if (num == 0) {
                handler.sendEmptyMessage(Constant.MSG_GET_CONDITIONAL_ERROR);
            } else {
                ArrayList<Information> list = webCrawler.getMainPageInfoList(1);
                if (!list.isEmpty()) {
                    // The paging state and the list change only after a non-empty first page
                    // arrives. A failed filter fetch leaves the shown list and its paging as they
                    // were.
                    infoPageNum = num;
                    mainInfoList = list;
                    currentPageNum = 1;
                    for (int i = 0; i < mainInfoList.size(); i++) {
                        Information info = mainInfoList.get(i);
                        info.isCollected = infoDatabase.isExist(info.companyName,
                                info.universityName);
                        mainInfoList.set(i, info);
                    }
                    // The list reference was replaced, so MSG_MAIN_GET_CONDITIONAL builds a new adapter
                    // rather than just notifying the old one.
                    handler.sendEmptyMessage(Constant.MSG_MAIN_GET_CONDITIONAL);
                } else {
                    handler.sendEmptyMessage(Constant.MSG_GET_CONDITIONAL_ERROR);
                }
            }
        }
    }

    /**
     * Only delegates to the superclass, so closing the activity behaves as usual.
     */
    @Override
    public void finish() {
        super.finish();
    }
}
