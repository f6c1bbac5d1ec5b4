/*
 * Holds the state of one customer service record in a process-wide singleton, and keeps a queue of
 * unsent records as a JSON array in shared preferences under one key. Screens fill the fields
 * through the setters and the two footer methods. setOffineData then snapshots that state into an
 * OfflineRecord and appends it to the stored array. addOfflineRecordList later posts the whole
 * stored array through MineManager and trims what was sent once the request succeeds. clear resets
 * the per-record fields between records but leaves the stored queue alone.
 */
package com.dranonix.capucino.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.app.AppApplication;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CustomerBean;
import com.dranonix.capucino.model.CustomerRecordBean;
import com.dranonix.capucino.model.FootersBean;
import com.dranonix.capucino.model.PostRecordItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ql.bundle.utils.ConvertGson;
import org.ql.bundle.utils.LogUtils;
import org.ql.bundle.utils.SpUtils;
import org.ql.bundle.utils.TimeUtils;

public class RecordManager {
    /**
     * Created eagerly when the class loads, and the constructor reads AppApplication's SpUtils, so
     * the application instance must exist before the first getInstance call.
     */
    private static final RecordManager ourInstance = new RecordManager();
    private static final String SP_CODE_RECORD_TIME = "sp_code_record_time";

    private CustomerRecordBean customerRecordBean;  //上传接口对象
    private String token;   //用户token
    private String is_new_customer;
    private CustomerBean customerBean;
    private String record_id;   //记录主键
    /**
     * Service start in epoch milliseconds, which setOffineData formats as start_time. It is 0
     * after clear.
     */
    private long recordTime = 0; //服务时间

    private String num;     //人数
    private String record_remark;   //标签
    private String trade_status;

    private List<PostRecordItem> valueList; //数据

    /**
     * Footer of type "2" whose id accumulates comma-separated ids. It stays null until the first
     * addCaseFooterList call and returns to null on clear.
     */
    private FootersBean caseFooter; //案例
    private FootersBean produceFooter; //产品

    private SpUtils spUtils;
    private Gson gson;

    /**
     * Preferences key of the offline queue, holding a JSON array of OfflineRecord, or an empty
     * string when nothing is queued.
     */
    private static final String OFFINEREORD = "OffineReord";

    public static RecordManager getInstance() {
        return ourInstance;
    }

    private RecordManager() {
        gson = new Gson();
        spUtils = AppApplication.getInstance().getSpUtils();
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIs_new_customer() {
        return is_new_customer;
    }

    public void setIs_new_customer(String is_new_customer) {
        this.is_new_customer = is_new_customer;
    }

    public void setRecordTime(long startTime) {
        this.recordTime = startTime;
    }

    /**
     * Returns the same field as getRecordTime.
     */
    public long getStartRecodTime() {
        return this.recordTime;
    }

    public CustomerBean getCustomerBean() {
        return customerBean;
    }

    public void setCustomerBean(CustomerBean customerBean) {
        this.customerBean = customerBean;
    }

    public CustomerRecordBean getCustomerRecordBean() {
        return customerRecordBean;
    }

    public void setCustomerRecordBean(CustomerRecordBean customerRecordBean) {
        this.customerRecordBean = customerRecordBean;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public List<PostRecordItem> getValueList() {
        return valueList;
    }

    public void setValueList(List<PostRecordItem> valueList) {
        this.valueList = valueList;
    }

    public String getTrade_status() {
        return trade_status;
    }

    public void setTrade_status(String trade_status) {
        this.trade_status = trade_status;
    }

    public String getRecord_remark() {
        return record_remark;
    }

    public void setRecord_remark(String record_remark) {
        this.record_remark = record_remark;
    }

    /**
     * Only in-memory state is reset here; the preferences queue is not touched, so records already
     * queued by setOffineData survive between records.
     */
    public void clear(){
        token = null;
        record_id = null;
        is_new_customer = null;
        record_remark = null;
        trade_status = null;
        recordTime = 0;

        customerBean = null;
        customerRecordBean = null;
        valueList = null;
        caseFooter = null;
        produceFooter = null;
    }

    /**
     * 添加案例
     */
    public void addCaseFooterList(String id){
        // The first id creates the footer with type "2" and later ids are appended, so ids "7"
        // then "9" give "7,9". An existing footer with an empty id takes the new id as it is, so
        // no leading comma appears.
        if (null == caseFooter) {
            caseFooter = new FootersBean("2",id);
        }else {
            if (TextUtils.isEmpty(caseFooter.getId())) {
                caseFooter.setId(id);
            }else {
                caseFooter.setId(String.format("%s,%s",caseFooter.getId(),id));
            }
        }
    }

    /**
     * 添加产品
     */
    public void addProduceFooterList(String id){
        // Same accumulation as addCaseFooterList, but a new footer gets type "1".
        if (null == produceFooter) {
            produceFooter = new FootersBean("1",id);
        }else {
            if (TextUtils.isEmpty(produceFooter.getId())) {
                produceFooter.setId(id);
            }else {
                produceFooter.setId(String.format("%s,%s",produceFooter.getId(),id));
            }
        }
    }

    public void addOfflineRecordList() {
        final String record = spUtils.getString(OFFINEREORD,"");
        LogUtils.d("addOfflineRecordList-----"+record);
        // An empty queue sends no request at all, so the callback never runs.
        if (TextUtils.isEmpty(record)) {
            return;
        }
        JSONObject postJson = new JSONObject();
        try {
            // record_list carries the queue as its raw JSON text, so the server receives a string
            // value rather than a nested array. A put failure is only printed, and the request is
            // still sent.
            postJson.put("record_list",record);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // record is final so the callback can compare it with what is stored when the response
        // arrives.
        MineManager.getInstance().addOfflineRecordList(postJson, new JsonCallback<BaseRespone<String>>() {
            @Override
            public void onSuccess(Response<BaseRespone<String>> response) {
                // The sent records are removed only on success, so a failed upload leaves them in
                // place for the next call. Records queued after sending are kept.
                String current = spUtils.getString(OFFINEREORD,"");
                // An unchanged queue means nothing was appended while the request was in flight,
                // so the whole queue is emptied.
                if (TextUtils.isEmpty(current) || record.equals(current)) {
                    spUtils.put(OFFINEREORD,"");
                } else {
                    List<OfflineRecord> sent = (List<OfflineRecord>) ConvertGson.fromJson(record,new TypeToken<List<OfflineRecord>>() {
                    }.getType());
                    List<OfflineRecord> all = (List<OfflineRecord>) ConvertGson.fromJson(current,new TypeToken<List<OfflineRecord>>() {
                    }.getType());
                    // setOffineData only appends at the end, so the first sent.size() entries are
                    // the uploaded ones. For example, 2 sent and 3 now stored keeps only the
                    // third. If either parse yields null, or the stored list is not longer, the
                    // queue is emptied.
                    if (all != null && sent != null && all.size() > sent.size()) {
                        spUtils.put(OFFINEREORD,ConvertGson.toJson(new ArrayList<>(all.subList(sent.size(), all.size()))));
                    } else {
                        spUtils.put(OFFINEREORD,"");
                    }
                }
                LogUtils.d("addOfflineRecordList 离线添加记录成功");
            }
        });

    }

    /**
     * Builds an offline record from the current state and appends it to the stored queue.
     * customerBean and customerRecordBean must be set, or this throws NullPointerException.
     * is_new_customer is the value the customer form saved.
     */
    public void setOffineData() {
        OfflineRecord offlineRecord = new OfflineRecord();
        offlineRecord.token = token;
        offlineRecord.customer_tel = customerBean.getCustomer_tel();
        offlineRecord.customer_sex = customerBean.getCustomer_sex();
        offlineRecord.customer_name = customerBean.getCustomer_name();
        offlineRecord.people_num = customerRecordBean.getNum();
        // start_time is recordTime formatted by TimeUtils, and end_time is the time at which this
        // method runs.
        offlineRecord.start_time = TimeUtils.millis2String(recordTime);
        offlineRecord.end_time = TimeUtils.getNowTimeString();
        offlineRecord.is_new_customer = is_new_customer;
        final List<FootersBean> footerList = new ArrayList<>();
        if (null != caseFooter) {
            footerList.add(caseFooter);
        }
        if (null != produceFooter) {
            footerList.add(produceFooter);
        }
        // Footers are kept as a JSON string inside each record, so they end up serialized twice in
        // the stored queue. With no footers set, this is the empty array "[]".
        offlineRecord.footer_list = gson.toJson(footerList);

        String record = spUtils.getString(OFFINEREORD,"");
        LogUtils.d("addOfflineRecordList-----"+record);
        List<OfflineRecord> offlineRecordList = new ArrayList<>();
        if (!TextUtils.isEmpty(record)) {
            // The stored queue is read back and extended rather than replaced, so earlier unsent
            // records keep their order ahead of the new one.
            offlineRecordList.addAll((List<OfflineRecord>) ConvertGson.fromJson(record,new TypeToken<List<OfflineRecord>>() {
            }.getType()));
        }
        offlineRecordList.add(offlineRecord);

        spUtils.put(OFFINEREORD,ConvertGson.toJson(offlineRecordList));

    }

    /**
     * Gson maps these fields by name, so the field names are the keys of the stored and uploaded
     * JSON. item_attr_id is never assigned in this class.
     */
    class OfflineRecord implements Serializable{
        String token;
        String item_attr_id;
        String customer_tel;
        String customer_sex;
        String customer_name;
        String people_num;
        String is_new_customer;
        String start_time;
        String end_time;
        String footer_list;
    }
}
