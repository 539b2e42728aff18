package com.lormeria.cbod.flex.action;

import org.junit.Test;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

public class G4ScratchTest {
    static UserSummary a;
    static String c(org.apache.struts.action.Action act, String oper, String... p) throws Exception {
        String out = ProgramStart.call(act, oper, a, p);
        System.out.println("### " + oper + " -> " + (out.length() > 700 ? out.substring(0, 700) : out));
        return out;
    }
    @Test
    public void t() throws Exception {
        ProgramStart.start();
        int p = ProgramStart.project();
        a = ProgramStart.admin(p);
        String n = "s" + System.nanoTime();
        JSONObject req = JSONObject.fromObject(c(new RequirementAction(), "addReqAttribute", "addType", "0", "reqName", n, "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1", "parentId", "0", "orderId", "0", "tier", "", "reqCode", "C" + n, "reqTestType", "0"));
        String rq = req.getString("reqId");
        TcSceneAction s = new TcSceneAction();
        JSONObject sc = JSONObject.fromObject(c(s, "editScene", "reqId", rq, "sceneId", "", "sceneName", n + "S", "sceneRBT", "1", "sceneCom", "", "sceneMaster", "admin", "fileName", "", "filePath", "", "sceneDesc", "d", "oldSceneName", "", "oldTargetSource", "", "sceneLevel", "1"));
        String sid = sc.optString("sceneId");
        c(s, "queryScene", "reqId", rq);
        c(s, "editScene", "reqId", rq, "sceneId", sid, "sceneName", n + "T", "sceneRBT", "2", "sceneCom", "", "sceneMaster", "admin", "fileName", "", "filePath", "", "sceneDesc", "d2", "oldSceneName", n + "S", "oldTargetSource", "", "sceneLevel", "1");
        c(s, "loadSceneUpdateHoistory", "fk_scene_id", sid, "reqId", rq);
        c(s, "addIOArg", "fk_scene_Id", sid, "oldName", "", "type", "1", "paramValue", "v1", "paramAssign", "", "paramDesc", "d", "paramName", "user");
        c(s, "getIOArg", "fk_scene_Id", sid, "type", "1");
        c(s, "querySenceBaseInfo", "fk_scene_id", sid);
        c(s, "loadHandColumns", "fk_scene_id", sid);
        c(s, "addDefaultHandData", "fk_scene_id", sid);
        c(s, "loadDefaultValue", "fk_scene_id", sid);
        c(s, "querySceneDesignInfo", "fk_scene_id", sid);
        RequirementAction r = new RequirementAction();
        c(r, "saveTestPoint", "rqId", rq, "detail", "[{\"id\":1,\"testName\":\"tp1\",\"testRemark\":\"\"}]");
        c(r, "loadTestPointByRqId", "rqId", rq, "condition", "");
        c(r, "loadSceneByRqid", "rqId", rq);
        c(r, "addRelateRTPoint", "ids", "1", "rqId", rq, "sceneId", sid);
        c(r, "loadTestPointBySceneId", "rqId", rq, "sceneId", sid);
        c(r, "relateReqVersion", "versionReqObj", "{}");
        c(r, "copyReqPathToCase", "reqId", rq);
        c(r, "queryReqBugList", "reqId", rq);
        c(r, "loadCaseList", "reqId", rq);
        c(r, "loadTaskList", "reqId", rq);
        c(s, "deleteScene", "sceneId", sid, "fileName", "");
        c(s, "queryScene", "reqId", rq);
    }
}
