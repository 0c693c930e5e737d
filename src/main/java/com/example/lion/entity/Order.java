/*
 * Models a repair order built from a JSON object. getOrder copies the flat fields as strings and
 * reads status as an int. It then parses four optional nested objects (member, maintainer,
 * machine, address), handing each to that class's own factory, and any JSONException on the way
 * yields null. The status is kept as a raw int; getStatus turns it into a display label using the
 * code constants and label strings declared here. getAllMoney sums the two price strings.
 */
package com.example.lion.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Order extends BaseEntity {

    private String orderId;

    private String failureTypeName;

    private String failureInfo;

    private String serviceInfo;

    private String submitTime;

    private String acceptTime;

    private String serviceTime;

    private String finishTime;

    private String price;

    private String accPrice;

    private String maintainerTellphone;

    private String maintainerName;

    private String remark;

    private User user;

    private Machine machine;

    private Address address;

    private Maintainer maintainer;

    /**
     * Raw status code; getStatus expects one of the ORDER_STATUS_ values 0 to 7, and getStatusInt
     * returns it unchanged.
     */
    private int status;

    public static final int ORDER_STATUS_WAIT=0;

    public static final int ORDER_STATUS_RECEIVE=1;

    public static final int ORDER_STATUS_UNDERWAY=2;

    public static final int ORDER_STATUS_WAITPAY=3;

    public static final int ORDER_STATUS_COMPENSATE=4;

    public static final int ORDER_STATUS_FINISH=5;

    public static final int ORDER_STATUS_CANCEL=6;

    public static final int ORDER_STATUS_CLOSE=7;

    /**
     * Display labels returned by getStatus; they are static but not final, so reassigning one
     * changes what every later getStatus call returns.
     */
    public static String OrderStateWait="待接单";

    public static String OrderStateReceive="已接单";

    public static String OrderStateUnderWay="维修中";

    public static String OrderStateWaitPay="待支付";

    public static String OrderStateFinish="已完成";

    /**
     * Returned for ORDER_STATUS_COMPENSATE, not for a constant with a matching name.
     */
    public static String OrderStateIndemnity="待赔偿";

    public static String OrderStateCancel="取消中";

    public static String OrderStateClose="已关闭";

    public Maintainer getMaintainer() {
        return maintainer;
    }

    public void setMaintainer(Maintainer maintainer) {
        this.maintainer = maintainer;
    }

    /**
     * Parses both price strings on every call and adds them, e.g. price "120.5" and accPrice "30"
     * give 150.5. If either string is not a number, including the text "null" that getOrder stores
     * for a JSON null, Float.parseFloat throws NumberFormatException; a Java null field throws
     * NullPointerException.
     */
    public float getAllMoney(){
        float f=Float.parseFloat(price)+Float.parseFloat(accPrice);
        return f;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getFailureTypeName() {
        return failureTypeName;
    }

    public void setFailureTypeName(String failureTypeName) {
        this.failureTypeName = failureTypeName;
    }

    public String getFailureInfo() {
        return failureInfo;
    }

    public void setFailureInfo(String failureInfo) {
        this.failureInfo = failureInfo;
    }

    public String getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(String serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAccPrice() {

        return accPrice;
    }

    public void setAccPrice(String accPrice) {
        this.accPrice = accPrice;
    }

    /**
     * Maps the raw code to its label through the switch, e.g. status 3 (ORDER_STATUS_WAITPAY)
     * returns OrderStateWaitPay; a code outside 0 to 7 matches no case and returns the empty
     * string.
     */
    public String getStatus() {
        String statusRet="";
        switch (status){
            case ORDER_STATUS_WAIT:
                statusRet=OrderStateWait;
                break;
            case ORDER_STATUS_RECEIVE:
                statusRet=OrderStateReceive;
                break;
            case ORDER_STATUS_UNDERWAY:
                statusRet=OrderStateUnderWay;
                break;
            case ORDER_STATUS_WAITPAY:
                statusRet=OrderStateWaitPay;
                break;
            case ORDER_STATUS_COMPENSATE:
                statusRet=OrderStateIndemnity;
                break;
            case ORDER_STATUS_FINISH:
                statusRet=OrderStateFinish;
                break;
            case ORDER_STATUS_CANCEL:
                statusRet=OrderStateCancel;
                break;
            case ORDER_STATUS_CLOSE:
                statusRet=OrderStateClose;
                break;
        }
        return statusRet;
    }

    /**
     * Use this rather than getStatus when comparing against the ORDER_STATUS_ constants, since
     * getStatus returns a label.
     */
    public int getStatusInt() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMaintainerTellphone() {
        return maintainerTellphone;
    }

    public void setMaintainerTellphone(String maintainerTellphone) {
        this.maintainerTellphone = maintainerTellphone;
    }

    public String getMaintainerName() {
        return maintainerName;
    }

    public void setMaintainerName(String maintainerName) {
        this.maintainerName = maintainerName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Machine getMachine() {
        return machine;
    }

    public void setMachine(Machine machine) {
        this.machine = machine;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Builds an Order from a JSON object, returning null instead of a partly filled order whenever
     * a key is missing, status is not an int, or a nested value cannot be parsed as an object.
     */
    public static Order getOrder(JSONObject jsonObject) {
        Order order = null;

        try {
            order = new Order();
            // Each flat key is required: get throws JSONException for a missing key, which sends
            // control to the catch. Values are turned into text by appending an empty string, so a
            // JSON null is stored as "null".
            order.setOrderId(jsonObject.get("orderId")+"");
            // The JSON key read here is failureName, stored in failureTypeName.
            order.setFailureTypeName(jsonObject.get("failureName")+"");
            order.setFailureInfo(jsonObject.get("failureInfo")+"");
            order.setServiceInfo(jsonObject.get("serviceInfo")+"");
            order.setSubmitTime(jsonObject.get("submitTime")+"");
            order.setAcceptTime(jsonObject.get("acceptTime")+"");
            order.setServiceTime(jsonObject.get("serviceTime")+"");
            order.setFinishTime(jsonObject.get("finishTime")+"");
            order.setPrice(jsonObject.get("price")+"");
            order.setAccPrice(jsonObject.get("accPrice")+"");
            order.setStatus(jsonObject.getInt("status"));
            order.setMaintainerTellphone(jsonObject.get("maintainerTellphone")+"");
            order.setMaintainerName(jsonObject.get("maintainerName")+"");
            order.setRemark(jsonObject.get("remark")+"");

            // Nested objects are optional. The value is turned into text, and the text "null" (a
            // JSON null) or an empty string leaves the field unset. Otherwise the text is parsed
            // again as a JSONObject, so a value that is present but not an object throws, and the
            // whole order becomes null. The key itself must still be present, since get throws
            // when it is absent.
            String member_str=jsonObject.get("member")+"";
            if(!"null".equals(member_str)&&!"".equals(member_str)){
                JSONObject member=new JSONObject(member_str);
                // Whatever User.getUser returns is stored, including null when that parse fails
                // inside getUser's own catch.
                User user=User.getUser(member);
                order.setUser(user);
            }

            // Same optional rule as member, parsed by Maintainer.getMaintainer.
            String maintainer_str=jsonObject.get("maintainer")+"";
            if(!"null".equals(maintainer_str)&&!"".equals(maintainer_str)){
                JSONObject maintainer=new JSONObject(maintainer_str);
                Maintainer maintainer1=Maintainer.getMaintainer(maintainer);
                order.setMaintainer(maintainer1);
            }

            String machine_str=jsonObject.get("machine")+"";
            if(!"null".equals(machine_str)&&!"".equals(machine_str)){
                JSONObject machine=new JSONObject(machine_str);
                Machine machine1=Machine.getMachine(machine);
                order.setMachine(machine1);
            }

            String address_str=jsonObject.get("address")+"";
            if(!"null".equals(address_str)&&!"".equals(address_str)){
                JSONObject address=new JSONObject(address_str);
                Address address1=Address.getAddress(address);
                order.setAddress(address1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Callers get null rather than an order with only some fields set.
            order = null;
        }
        return order;
    }
}
