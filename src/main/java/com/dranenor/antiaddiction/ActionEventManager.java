/*
 * Builds and sends anti-addiction action events. The map overload of sendBaseEvent wraps a status
 * and a JSON-converted response into a new map and passes it to GSAction.channelEvent under the
 * base type. The other three senders route through sendActionEvent with a fixed type literal.
 */
package com.dranenor.antiaddiction;

import com.gs.sdk.plugin.GSAction;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class ActionEventManager {
    /**
     * One model instance is reused by every call. Each send overwrites all five fields, with
     * userType always set to empty.
     */
    private ActionModel mActionModel = new ActionModel();

    private void sendActionEvent(String eventName, String type, String message, String status, AntiCallBack callBack) {
        if (mActionModel == null) {
            mActionModel = new ActionModel();
        }
        mActionModel.message = message;
        mActionModel.type = type;
        mActionModel.status = status;
        mActionModel.eventName = eventName;
        mActionModel.userType = "";
        JSON.toJSONString(mActionModel);
    }

    /**
     * message must not be null, because message.get runs on it directly. Only its $event_resp
     * entry is read, and it is converted with JSON.toJSON.
     */
    public void sendBaseEvent(String eventName,String status , Map<String, Object> message){
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("$event_status",status);
        eventData.put("$event_resp", JSON.toJSON(message.get("$event_resp")));
        GSAction.getInstance().channelEvent(AntiConstants.ACTION_EVENT_TYPE_BASE,
                eventName, eventData);
    }

    public void sendBaseEvent(String eventName, String message, String status, AntiCallBack callBack) {
        sendActionEvent(eventName, "base", message, status, callBack);
    }

    public void sendAccountEvent(String eventName, String message, String status, AntiCallBack callBack) {
        sendActionEvent(eventName, "account", message, status, callBack);
    }

    public void sendPayEvent(String eventName, String message, String status, AntiCallBack callBack) {
        sendActionEvent(eventName, "pay", message, status, callBack);
    }
}
