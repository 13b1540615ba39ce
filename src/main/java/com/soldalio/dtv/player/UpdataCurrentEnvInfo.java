/*
 * Builds, on a background thread, a list of channels with their current programme and hands it to
 * a listener. doInBackground binds the shared container for session "sessionA". Then
 * getCurrentEnvNew queries the session once per service for its details and present event.
 * onPostExecute delivers the list on the UI thread. getCurrentEnv builds a similar list by
 * checking each service's whole schedule against the device clock, with stringToDate parsing the
 * event times.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.Cipl;
import com.soldalio.cipl.CiplSession;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

public class UpdataCurrentEnvInfo extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "UpdataCurrentEnvInfo";
    private CiplContainer mCiplContainer;
    private CiplSession mCiplSession;
    private Cipl mCiplMgr;
    private Context mContext;
    private DataContainer mDataContainer = null;
    private UpdataEnvInfoListener mUpdataListener;
    /**
     * Kept between runs. If "nservice" can't be read, the previous count is reused.
     */
    private int mCurChannel = 0;
    private int mChCount = 0;
    private final String mStrSession = "sessionA";
    private GregorianCalendar mStreamCalendar = null;
    private ArrayList<DataContainer.ChannelInfo> mChannelList = null;

    public UpdataCurrentEnvInfo(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Must run before any query; doInBackground calls it first, on the worker thread.
     */
    private void initCiplEngine() {
        mCiplContainer = CiplContainer.getCiplContainerInstance(mContext,
                mStrSession);
        mCiplMgr = mCiplContainer.getCiplMgr();
        mCiplSession = mCiplContainer.getCiplSession();
    }

    @Override
    protected Void doInBackground(Void... params) {
        initCiplEngine();
        getCurrentEnvNew();
        return null;
    }

    /**
     * onPostExecute calls the listener with no null check, so setListener must be called before
     * the task completes.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        mUpdataListener.doUpdataFinished(mChannelList);
    }

    public void getCurrentEnvNew() {
        // Clearing empties the very list object handed to the listener on the previous run, since
        // that object itself was delivered.
        if (mChannelList != null) {
            mChannelList.clear();
        }
        mChannelList = new ArrayList<DataContainer.ChannelInfo>();

        try {
            if (mCiplSession != null
                    && mCiplSession.getValue("nservice") != null) {
                mChCount = mCiplSession
                        .getValue("nservice");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Both values persist across services, so numbering of repeats continues only while
        // adjacent services share an LCN.
        int nCurLcn = 0;
        int nLcnIndex = 0;		
        for (int i = 0; i < mChCount; i++) {
            // Only row 0 is read: column 1 is the name, column 4 the slash-separated constant
            // string, column 7 the raw LCN.
            CSplitBlob serviceBlob = mCiplSession.show("service " + i);
            if (serviceBlob != null) {
                String channelName = serviceBlob.getItem(0, 1);

                String constString = serviceBlob.getItem(0, 4);
                if (constString == null || constString.isEmpty()) {
                    Log.i(TAG, "chLstConstStr is NULL, " + serviceBlob.getRow(0));
                    continue;
                }
                // The constant string needs at least three slash-separated fields; the third
                // becomes channelHz.
                String[] constFields = constString.split("/");

                DataContainer.ChannelInfo chNode = new DataContainer.ChannelInfo();
                chNode.channelName = channelName;
                chNode.chLstConstInfo = constString;
                chNode.channelHz = constFields[2];
                
                String rawLcn = "";

                try {
                    if (serviceBlob.getItem(0, 7) != null) {
                        rawLcn = serviceBlob.getItem(0, 7);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                
                
                // Format 0 keeps the raw LCN. Format 1 keeps the integer part and numbers repeats
                // among adjacent services. Example: 5, 5, 5, 7 become "5", "5.1", "5.2", "7". The
                // integer part must parse, or Integer.valueOf throws; a service with no LCN is
                // left unnumbered. Other formats leave channelLcn unset.
                int fmt = CustomerConfig.getLCNFormat();
                if (0 == fmt) {
                    chNode.channelLcn = rawLcn;
                } else if (1 == fmt && !rawLcn.isEmpty()) {
                    int curLcn = Integer.valueOf(rawLcn.split("\\.")[0]);
                    if (curLcn != nCurLcn) {
                    	nCurLcn = curLcn;
                    	nLcnIndex = 0;
                    }
                    if (nLcnIndex == 0) {
                    	chNode.channelLcn = String.valueOf(curLcn);
                    } else {
                    	chNode.channelLcn = curLcn + "." + nLcnIndex;
                    }
                    nLcnIndex++;
        		}		
        		// Under format 1, a service with an empty LCN is logged and added with channelLcn
        		// unset.
        		Log.i(TAG, String.format("update lcn:[%s] -> [%s]", rawLcn, chNode.channelLcn));
                mChannelList.add(chNode);

                // Only the first present-event row is used. substring(11, 19) keeps the HH:mm:ss
                // part of a "yyyy/MM/dd HH:mm:ss" time, so shorter strings would throw.
                CSplitBlob eventBlob = mCiplSession.show(
                        "programpresent " + i);
                if (eventBlob != null) {
                    int nEventCount = eventBlob.getNumberRows();
                    if (nEventCount > 0) {
                        String evnName = eventBlob.getItem(0, 0);
                        String evnstartTime = eventBlob.getItem(0, 2);
                        String endTime = eventBlob.getItem(0, 3);
                        chNode.currentEvn = evnName;
                        chNode.envEndTime = endTime.substring(11, 19);
                        chNode.evnStartTime = evnstartTime.substring(11, 19);
                    }
                }
            }
        }
    }

    public void getCurrentEnv() {
        if (mChannelList != null) {
            mChannelList.clear();
        }
        mChannelList = new ArrayList<DataContainer.ChannelInfo>();
        Date nowDate = new Date();
        // The current moment is rebuilt field by field, to the second, in the local time zone, as
        // the reference for every event below.
        mStreamCalendar = new GregorianCalendar(nowDate.getYear() + 1900,
                nowDate.getMonth(), nowDate.getDate(), nowDate.getHours(),
                nowDate.getMinutes(), nowDate.getSeconds());

        try {
            if (mCiplSession != null
                    && mCiplSession.getValue("nservice") != null) {
                mChCount = mCiplSession
                        .getValue("nservice");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < mChCount; i++) {
            CSplitBlob serviceBlob = mCiplSession.show("service " + i);
            if (serviceBlob != null) {
                String channelName = serviceBlob.getItem(0, 1);
                DataContainer.ChannelInfo chNode = new DataContainer.ChannelInfo();
                chNode.channelName = channelName;
                mChannelList.add(chNode);
                CSplitBlob eventBlob = mCiplSession.show(
                        "program " + i);
                if (eventBlob != null) {
                    int nEventCount = eventBlob.getNumberRows();
                    // An event is current when start <= now < end. If several match, the last one
                    // in the list wins.
                    for (int j = 0; j < nEventCount; j++) {
                        String evnName = eventBlob.getItem(j, 0);
                        String evnstartTime = eventBlob.getItem(j, 2);
                        String endTime = eventBlob.getItem(j, 3);
                        Date evnStartDate = stringToDate(evnstartTime);
                        Date evnEndDate = stringToDate(endTime);
                        GregorianCalendar evnStreamCalendar = new GregorianCalendar(
                                evnStartDate.getYear() + 1900,
                                evnStartDate.getMonth(),
                                evnStartDate.getDate(),
                                evnStartDate.getHours(),
                                evnStartDate.getMinutes(),
                                evnStartDate.getSeconds());
                        GregorianCalendar envEndStreamCalendar = new GregorianCalendar(
                                evnEndDate.getYear() + 1900,
                                evnEndDate.getMonth(),
                                evnEndDate.getDate(),
                                evnEndDate.getHours(),
                                evnEndDate.getMinutes(),
                                evnEndDate.getSeconds());
                        if (evnStreamCalendar.compareTo(mStreamCalendar) <= 0
                                && envEndStreamCalendar
                                        .compareTo(mStreamCalendar) > 0) {
                            chNode.currentEvn = evnName;
                            chNode.envEndTime = endTime.substring(11, 19);
                            chNode.evnStartTime = evnstartTime.substring(11, 19);
                        }
                    }
                }
            }
        }
    }

    /**
     * Parsing with a ParsePosition returns null, rather than throwing, when the text doesn't match
     * the pattern.
     */
    public Date stringToDate(String dateStr) {
        Date date = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            date = sdf.parse(dateStr, new ParsePosition(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public void setListener(UpdataEnvInfoListener listener) {
        mUpdataListener = listener;
    }

    /**
     * Called on the UI thread with the list built by the finished task.
     */
    public interface UpdataEnvInfoListener {
        void doUpdataFinished(ArrayList<DataContainer.ChannelInfo> channelList);
    }
}
