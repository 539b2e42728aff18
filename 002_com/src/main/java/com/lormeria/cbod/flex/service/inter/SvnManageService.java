package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * svn管理Service接口
 *
 */
public interface SvnManageService {
    /**
     * 方法简述：获取节点下的孩子节点<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject getTreeNodeChildren(JSONObject json);

    /**
     * 方法简述：创建目录<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject createDir(JSONObject json);

    /**
     * 方法简述：文件上传<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject addFile(JSONObject json);

    /**
     * 方法简述：修改文件内容<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject modifyFile(JSONObject json);

    /**
     * 方法简述：删除目录或者文件<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject deleteDirOrFile(JSONObject json);

    /**
     * 方法简述：文件下载<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public byte[] downloadFile(JSONObject json);

}
