/*
 * Saves uploaded multipart items to disk in folders chosen by module type and a
 * StringUtil.getTime() value, records each one as a FileManage or BugFileTable row through the
 * upload DAO, and answers with a JSONObject whose "flag" starts true and turns false when a step
 * fails. It also lists file records, adds link records, edits remarks and deletes records with
 * their files. Stored files can be read back as bytes once their canonical path is checked to lie
 * inside a base folder. Each method builds its own response; the DAO and the logger are the only
 * state the methods share.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.FileManage;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IUploadDAO;
import com.lormeria.cbod.flex.service.inter.UploadService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.ixvavex.manualtest.util.Ixvavex;
import org.apache.log4j.Logger;

public class UploadServiceImpl extends CommanServiceImpl implements UploadService {

  /**
   * Every persistence call in this class goes through this one DAO, taken from
   * FlexDAOFactory.getInstance() when the instance is built.
   */
  private IUploadDAO uploadDao = FlexDAOFactory.getInstance().getUploadDAO();
  private static Log log = LogFactory.getLog(UploadServiceImpl.class);

  /**
   * Writes each item to path/<folder><T>/<T><ext>, where T is StringUtil.getTime() and the
   * record's savePath is "<folder><T>/" relative to path. For example, modelType 2, T 1700 and
   * name "a.docx" give savePath "requirement/1700/" and the file path/requirement/1700/1700.docx.
   */
  public JSONObject addRequirementFile(List<FileItem> fileItems, String path, String userName,
      Integer projectId, Integer modelType, Integer modelId, String modifyDate, String remark,
      String size) {
    JSONObject returnJson = new JSONObject();
    returnJson.put("flag", true);
    try {

      // A failing item sets flag false, but the loop goes on. Later items overwrite the same keys,
      // so a request with several items reports the last one saved.
      for (FileItem item : fileItems) {

        if (!item.isFormField()) {
          String name = item.getName();
          // get the name and save the file
          System.out.println(name);
          try {
            // A null modelType fails when it is unboxed for getFileName, and the item's catch
            // handles it. mkdirs also creates a missing path.
            String fleTypepath = getFileName(modelType);

            File f = new File(path.concat("/").concat(fleTypepath));
            if (!f.exists()) {
              f.mkdirs();
            }
            long nowTime = StringUtil.getTime();
            fleTypepath =
                fleTypepath.concat(new StringBuilder().append(nowTime).append("/").toString());
            String dirPath = path.concat("/").concat(fleTypepath);

            f = new File(dirPath);
            if (!f.exists()) {

              f.mkdirs();

            }
            FileManage fileM = new FileManage();
            fileM.setFileName(name);
            fileM.setSavePath(fleTypepath);
            fileM.setCreateDate(StringUtil.getNow());
            fileM.setCreateUser(userName);
            fileM.setModuleType(modelType);
            fileM.setModuleId(modelId);
            fileM.setProjectId(projectId);
            fileM.setFileType(getFileType(fileM.getFileName()));
            fileM.setRemark(remark);
            fileM.setSize(size);
            fileM.setLastModified(StringUtil.getFormatDate(modifyDate));

            // stored under the timestamp, keeping the original extension
            String filepath = new StringBuilder().append(dirPath).append(nowTime)
                .append(name.substring(name.lastIndexOf("."), name.length())).toString();
            // A name with no '.' makes the substring above throw before this write, after the
            // folders already exist. The item's catch sets flag false.
            item.write(new File(filepath));

            // Records from this overload go through savecaseFile. The other upload methods use
            // saveFile.
            int pkId = uploadDao.savecaseFile(fileM);
            returnJson.put("id", pkId);
            returnJson.put("savePath", fileM.getSavePath());
            returnJson.put("fileName", fileM.getFileName());
            returnJson.put("size", fileM.getSize());
            returnJson.put("createUser", fileM.getCreateUser());
            returnJson.put("createDate", StringUtil.getFormatDate(fileM.getCreateDate()));
            returnJson.put("fileType", fileM.getFileType());
            returnJson.put("savePath", fileM.getSavePath());
          } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
            returnJson.put("flag", false);
          }

        }
      }
      // Failures outside the per-item try reach the outer catch, which logs them and leaves flag
      // unchanged.
      return returnJson;
    } catch (Exception e) {
      log.error(e.getMessage());
      e.printStackTrace();
    }

    return returnJson;

  }

  /**
   * Uses the same folder layout as addRequirementFile, but records cycleId, sets lastModified to
   * the creation time and not to modifyDate, saves through saveFile and also returns the stored
   * file name as fileTitle.
   */
  public JSONObject addRunFile(List<FileItem> fileItems, String path, String userName,
      Integer projectId, Integer modelType, Integer modelId, String modifyDate, String remark,
      String size, Integer cycleId) {
    JSONObject returnJson = new JSONObject();
    returnJson.put("flag", true);
    try {

      for (FileItem item : fileItems) {

        if (!item.isFormField()) {
          String name = item.getName();
          // get the name and save the file
          System.out.println(name);
          try {
            String fleTypepath = getFileName(modelType);

            File f = new File(path.concat("/").concat(fleTypepath));
            if (!f.exists()) {
              f.mkdirs();
            }
            // T is taken once so that the folder name and the stored file name carry the same
            // value.
            String timeStr = StringUtil.getTime().toString();
            fleTypepath =
                fleTypepath.concat(new StringBuilder().append(timeStr).append("/").toString());
            String dirPath = path.concat("/").concat(fleTypepath);

            f = new File(dirPath);
            if (!f.exists()) {

              f.mkdirs();

            }
            // One Timestamp feeds both createDate and lastModified, so the two are equal.
            Timestamp date = StringUtil.getNow();
            FileManage fileM = new FileManage();
            fileM.setFileName(name);
            fileM.setSavePath(fleTypepath);
            fileM.setCreateDate(date);
            fileM.setCreateUser(userName);
            fileM.setModuleType(modelType);
            fileM.setModuleId(modelId);
            fileM.setProjectId(projectId);
            fileM.setFileType(getFileType(fileM.getFileName()));
            fileM.setRemark(remark);
            fileM.setSize(size);
            fileM.setLastModified(date);
            fileM.setCycleId(cycleId);

            String filepath = new StringBuilder().append(path).append(name).toString();
            // The extension is the last piece after splitting on a literal dot. "a.tar.gz" gives
            // "gz". "README" gives the whole name, so the file becomes T.README. "a." drops its
            // trailing empty piece and gives "a".
            String[] type = name.split("\\.");
            String realFilepath =
                new StringBuilder().append(dirPath).append(timeStr).append(".")
                    .append(type[type.length - 1]).toString();
            item.write(new File(realFilepath));
            int pkId = uploadDao.saveFile(fileM);
            returnJson.put("id", pkId);
            returnJson.put("savePath", fileM.getSavePath());
            returnJson.put("fileName", fileM.getFileName());
            // stored file name: timestamp plus original extension
            returnJson.put("fileTitle", new StringBuilder().append(timeStr).append(".")
                .append(type[type.length - 1]).toString());
            returnJson.put("size", fileM.getSize());
            returnJson.put("createUser", fileM.getCreateUser());
            returnJson.put("createDate", StringUtil.getFormatDate(fileM.getCreateDate()));
            returnJson.put("lastModified", StringUtil.getFormatDate(fileM.getLastModified()));
            returnJson.put("fileType", fileM.getFileType());
          } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
            returnJson.put("flag", false);
          }

        }
      }
      return returnJson;
    } catch (Exception e) {
      log.error(e.getMessage());
      e.printStackTrace();
    }

    return returnJson;

  }

  /**
   * Maps a module code to a relative folder with a trailing slash. Codes other than 1 to 7,
   * including 0, go to "tmpFile/".
   */
  private String getFileName(int modelType) {
    switch (modelType) {
    case 1:
      return "testplan/";
    case 2:
      return "requirement/";
    case 3:
      return "component/";
    case 4:
      return "test_case/";
    case 5:
      return "dict/";
    case 6:
      return "data_pool/";
    case 7:
      return "user_role/";
    default:
      return "tmpFile/";

    }
  }

  /**
   * Takes the text after the last '.', lower-cased, or the whole name when there is no dot, and
   * maps it to codes 1 to 8, with 8 for anything unlisted. "Report.JPG" gives "jpg" and so 4;
   * "jpeg" gives 8. Code 0 is never produced here: addUrl sets it, and deleteFiles reads it as a
   * record with no stored file.
   */
  private Integer getFileType(String fileName) {
    int type = 0;
    String formatType = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
    if ("doc".equals(formatType) || "docx".equals(formatType)) {
      type = 1;
    } else if ("xls".equals(formatType) || "xlsx".equals(formatType)) {
      type = 2;
    } else if ("rar".equals(formatType)) {
      type = 3;
    } else if ("gif".equals(formatType) || "jpg".equals(formatType)) {
      type = 4;
    } else if ("ppt".equals(formatType)) {
      type = 5;
    } else if ("txt".equals(formatType)) {
      type = 6;
    } else if ("bmp".equals(formatType) || "png".equals(formatType)) {
      type = 7;
    } else {
      type = 8;
    }

    return type;
  }

  /**
   * If any of the three keys is missing, getInt throws, so flag becomes false and returnInfo is
   * left out. A null list from the DAO gives an empty returnInfo array.
   */
  public JSONObject loadFiles(JSONObject param) {
    JSONObject returnJson = new JSONObject();
    returnJson.put("flag", true);
    try {
      int projectId = param.getInt("projectId");
      int moduleId = param.getInt("moduleId");
      int moduleType = param.getInt("moduleType");
      List<FileManage> fileList = uploadDao.loadFiles(moduleId, moduleType, projectId);
      JSONArray jsonArr = new JSONArray();
      if (fileList != null) {
        for (FileManage fileM : fileList) {
          JSONObject json = new JSONObject();
          json.put("id", fileM.getId());
          json.put("savePath", fileM.getSavePath());
          json.put("fileName", fileM.getFileName());
          json.put("size", fileM.getSize());
          json.put("createUser", fileM.getCreateUser());
          json.put("createDate", StringUtil.getFormatDate(fileM.getCreateDate()));
          json.put("fileType", fileM.getFileType());
          // The record's lastModified is sent under the key "modifyDate".
          json.put("modifyDate", StringUtil.getFormatDate(fileM.getLastModified()));
          json.put("remark", fileM.getRemark());
          jsonArr.add(json);
        }
      }
      returnJson.put("returnInfo", jsonArr);
    } catch (Exception ex) {
      log.error(ex.getMessage());
      ex.printStackTrace();
      returnJson.put("flag", false);
    }
    return returnJson;
  }

  /**
   * Creates a record with no file on disk: fileType 0, no savePath, and the given fileName stored
   * as is.
   */
  public JSONObject addUrl(JSONObject param) {
    JSONObject returnJson = new JSONObject();
    returnJson.put("flag", true);
    try {
      int projectId = param.getInt("projectId");
      int moduleId = param.getInt("moduleId");
      int moduleType = param.getInt("moduleType");
      String fileName = param.getString("fileName");
      String userName = param.getString("userName");
      String remark = param.getString("remark");
      FileManage file = new FileManage();
      file.setProjectId(projectId);
      file.setFileType(0);
      file.setModuleId(moduleId);
      file.setModuleType(moduleType);
      file.setFileName(fileName);
      file.setCreateUser(userName);
      file.setCreateDate(StringUtil.getNow());
      file.setRemark(remark);
      int pkId = uploadDao.savecaseFile(file);
      returnJson.put("id", pkId);

    } catch (Exception ex) {
      log.error(ex.getMessage());
      ex.printStackTrace();
      returnJson.put("flag", false);
    }
    return returnJson;
  }

  /**
   * Any failure, including a missing "id", "remark" or "projectId", sets flag false and adds
   * errorInfo.
   */
  public JSONObject saveRemark(JSONObject param) {
    JSONObject returnJson = new JSONObject();
    returnJson.put("flag", true);
    try {
      int id = param.getInt("id");
      String remark = param.getString("remark");
      Integer projectId = param.getInt("projectId");
      uploadDao.updateFile(id, remark, projectId);
    } catch (Exception ex) {
      log.error(ex.getMessage());
      ex.printStackTrace();
      returnJson.put("flag", false);
      returnJson.put("errorInfo", "update fail");
    }
    return returnJson;
  }

  /**
   * The base folder is path + projectId + "/", and "detail" is a JSON array text of records. All
   * entries are checked before anything is removed. The first entry with a nonzero fileType whose
   * folder falls outside the base makes the method return flag false, and nothing is deleted.
   */
  public JSONObject deleteFiles(JSONObject param) {
    JSONObject returnJson = new JSONObject();
    returnJson.put("flag", true);
    try {
      String path = param.getString("path");
      path = path.concat(param.getString("projectId")).concat("/");
      JSONArray detail = JSONArray.fromObject(param.getString("detail"));
      List<FileManage> deleteFiles = new ArrayList<FileManage>();
      if (detail != null) {
        for (int i = 0; i < detail.size(); i++) {
          JSONObject json = detail.getJSONObject(i);
          FileManage file = new FileManage();
          file.setId(json.getInt("id"));
          // optString yields "" for a missing savePath, so the checked folder is the base itself.
          // isUnderBase rejects the base itself, so a nonzero-type entry without savePath fails
          // the whole request.
          file.setSavePath(json.optString("savePath"));
          file.setFileName(json.getString("fileName"));
          file.setFileType(json.getInt("fileType"));
          // a stored file's folder must lie inside the project's file folder
          if (file.getFileType().intValue() != 0
              && !isUnderBase(path, new File(path.concat(file.getSavePath())))) {
            returnJson.put("flag", false);
            return returnJson;
          }
          deleteFiles.add(file);
        }
        // DAO rows are removed before the files, through the inherited deleteFileList. If the DAO
        // call throws, no file is touched.
        uploadDao.deleteFiles(deleteFiles, param.getInt("projectId"));
        deleteFileList(path, deleteFiles);
      }
    } catch (Exception ex) {
      log.error(ex.getMessage());
      ex.printStackTrace();
      returnJson.put("flag", false);
    }
    return returnJson;
  }

  /**
   * Rebuilds the on-disk name from the second segment of savePath plus the extension of fileName.
   * With path "/data/", savePath "requirement/1700/" and fileName "a.docx", it reads
   * /data/requirement/1700/1700.docx, the layout that addRequirementFile's first overload writes.
   * It returns null when the file is absent, lies outside path or cannot be read.
   */
  public byte[] getFileToByte(String path, String savePath, String fileName) {
    byte[] bytes = null;
    File tmpfile =
        new File(path.concat(savePath).concat(savePath.split("/")[1])
            .concat(fileName.substring(fileName.lastIndexOf("."), fileName.length())));
    if (tmpfile.exists() && isUnderBase(path, tmpfile)) {
      try {
        InputStream file = new FileInputStream(tmpfile);
        try {
          // The buffer is sized from available() and filled by a single read call.
          bytes = new byte[file.available()];
          file.read(bytes, 0, bytes.length);
        } finally {
          file.close();
        }
      } catch (FileNotFoundException e) {
        log.error(e.getMessage());
        e.printStackTrace();
      } catch (IOException e) {
        log.error(e.getMessage());
        e.printStackTrace();
      }
    }
    return bytes;
  }

  /**
   * Uses fileName as the stored name without rebuilding it, as for bug attachments whose title is
   * already the stored name. It returns null under the same conditions as getFileToByte.
   */
  public byte[] getFileToByteForBug(String path, String savePath, String fileName) {
    byte[] bytes = null;
    File tmpfile = new File(path.concat(savePath).concat(fileName));
    if (tmpfile.exists() && isUnderBase(path, tmpfile)) {
      try {
        InputStream file = new FileInputStream(tmpfile);
        try {
          bytes = new byte[file.available()];
          file.read(bytes, 0, bytes.length);
        } finally {
          file.close();
        }
      } catch (FileNotFoundException e) {
        log.error(e.getMessage());
        e.printStackTrace();
      } catch (IOException e) {
        log.error(e.getMessage());
        e.printStackTrace();
      }
    }
    return bytes;
  }

  /**
   * Canonical paths resolve "." and ".." segments and symbolic links before the prefix test.
   * Adding the separator stops "/data/p1" from matching "/data/p10/x", and it makes the base
   * itself count as outside. A failure to resolve either path gives false.
   */
  private boolean isUnderBase(String base, File file) {
    try {
      String basePath = new File(base).getCanonicalPath();
      String filePath = file.getCanonicalPath();
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      return filePath.startsWith(prefix);
    } catch (IOException e) {
      log.error(e.getMessage());
      return false;
    }
  }

  // bug管理

  public JSONObject uploadBugFile(List<FileItem> fileItems, String path, String timePath,
      String bugId, Integer projectId, Integer userId, String loginName) {
    // Creates path, path/bug/ and path/bug/<timePath>/ one level at a time with mkdir, so each
    // parent exists before its child. Each item is stored there as T plus its extension.
    JSONObject returnJson = new JSONObject();
    returnJson.put("flag", true);
    try {
      String tmpPath = path;
      File tmpfile = new File(tmpPath);
      if (!tmpfile.exists()) {
        tmpfile.mkdir();
      }
      tmpPath = tmpPath.concat("bug/");
      tmpfile = new File(tmpPath);
      if (!tmpfile.exists()) {
        tmpfile.mkdir();
      }
      tmpPath = tmpPath.concat(timePath).concat("/");
      tmpfile = new File(tmpPath);
      if (!tmpfile.exists()) {
        tmpfile.mkdir();
      }
      String fileRealPath = "";
      try {

        for (FileItem item : fileItems) {
          if (!item.isFormField()) {
            String name = item.getName();
            // filePath holds only the stored file name, T followed by the original extension, not
            // a directory.
            String filePath = StringUtil.getTime().toString();
            filePath = filePath.concat(name.substring(name.lastIndexOf('.')));
            File dir = new File(tmpPath);
            if (!dir.exists()) {
              dir.mkdirs();
            }
            fileRealPath = tmpPath.concat(filePath);
            // The file is written before bugId is parsed. A non-numeric bugId throws
            // NumberFormatException after the write, and flag becomes false.
            item.write(new File(fileRealPath));
            BugFileTable bugfile = new BugFileTable();
            bugfile.setBugId(Integer.parseInt(bugId));
            // the title is the timestamped stored file name and must stay unique
            bugfile.setTitle(filePath);
            bugfile.setDateAdded(StringUtil.getNow1());
            bugfile.setDescription(userId.toString());
            bugfile.setDiskfile("");
            bugfile.setFilename(name);
            bugfile.setFilesize(item.getSize());
            bugfile.setFileType("");
            bugfile.setFolder(timePath);
            int pkId = uploadDao.saveBugFile(bugfile, projectId);
            returnJson.put("pkId", pkId);
            returnJson.put("filePath", filePath);
            returnJson.put("userId", userId);
            // Integer division converts bytes to whole KiB: 3000 bytes gives 2, and anything under
            // 1024 gives 0.
            returnJson.put("size", bugfile.getFilesize() / 1024);
            if (!"0".equals(bugId)) {
            }
          }
        }
      } catch (Exception e) {
        log.error(e.getMessage());
        returnJson.put("flag", false);
        e.printStackTrace();
        org.jfree.util.Log.error(e.getMessage());
      }
    } catch (Exception ex) {
      log.error(ex.getMessage());
      org.jfree.util.Log.error(ex.getMessage());
      returnJson.put("flag", false);
    }
    return returnJson;
  }


	/**
	 * Keeps only the text after the last '/' or '\', so "C:\docs\a.doc" becomes "a.doc". Unlike
	 * the first overload, it stores the file under that original name in "<folder><T>/" and
	 * records the tier.
	 */
	public JSONObject addRequirementFile(List<FileItem> fileItems,String path, String userName, Integer projectId,Integer modelType,Integer modelId,String modifyDate,String remark,String size,String tier) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					String name = item.getName();
					name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
					System.out.println(name);
					try {
						String fleTypepath = getFileName(modelType);
						File f = new File(path.concat("/").concat(fleTypepath));
						if(!f.exists())
							f.mkdirs();
						// Folder creation follows the same two steps as the first overload: the
						// module folder, then the T subfolder.
						fleTypepath = fleTypepath.concat(StringUtil.getTime()+"/");
						String dirPath = path.concat("/").concat(fleTypepath);
						f = new File(dirPath);
						if(!f.exists())
							f.mkdirs();
						FileManage fileM = new FileManage();
						fileM.setFileName(name);
						fileM.setSavePath(fleTypepath);
						fileM.setCreateDate(StringUtil.getNow());
						fileM.setCreateUser(userName);
						fileM.setModuleType(modelType);
						fileM.setModuleId(modelId);
						fileM.setProjectId(projectId);
						fileM.setFileType(getFileType(fileM.getFileName()));
						fileM.setRemark(remark);
						fileM.setSize(size);
						fileM.setLastModified(StringUtil.getFormatDate(modifyDate));
						fileM.setTier(tier);
						// A name with no '.' is accepted here because the extension is never cut
						// off, and getFileType then returns 8.
						String filepath = dirPath+name;
						item.write(new File(filepath));
						int pkId = uploadDao.saveFile(fileM);
						returnJson.put("id", pkId);
						returnJson.put("savePath", fileM.getSavePath());
						returnJson.put("fileName", fileM.getFileName());
						returnJson.put("size", fileM.getSize());
						returnJson.put("createUser", fileM.getCreateUser());
						returnJson.put("createDate", StringUtil.getFormatDate(fileM.getCreateDate()));
						returnJson.put("fileType", fileM.getFileType());
						returnJson.put("savePath", fileM.getSavePath());
					} catch (Exception e) {
						e.printStackTrace();
						returnJson.put("flag", false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnJson;
	}
	
	@Override
	public JSONObject uploadBugFile(List<FileItem> fileItems,String path, String timePath,String bugId, Integer projectId, Integer userId) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String tmpPath = path;
			File tmpfile = new File(tmpPath);
			if(!tmpfile.exists()){
				tmpfile.mkdir();
			}
			tmpPath = tmpPath.concat("bug/");
			tmpfile = new File(tmpPath);
			if(!tmpfile.exists()){
				tmpfile.mkdir();
			}
			tmpPath = tmpPath.concat(timePath).concat("/");
			tmpfile = new File(tmpPath);
			if(!tmpfile.exists()){
				tmpfile.mkdir();
			}
			try {
				JSONArray fileNameChange = new JSONArray();
				JSONObject fnc = null;
				for (FileItem item : fileItems) {
					if (!item.isFormField()) {
						String name = item.getName();
						name = Ixvavex.formatFileName(name);
						// A formatted name with no '.' throws here. Items already handled stay
						// written and saved, but fileNameChange is then left out of the response.
						String filePath = StringUtil.getTime().toString() + name.substring(name.lastIndexOf('.'));
						System.out.println(filePath);
						item.write(new File(tmpPath.concat(filePath))); 
						BugFileTable bugfile = new BugFileTable();
						bugfile.setBugId(Integer.parseInt(bugId));
						bugfile.setTitle(filePath);
						bugfile.setDateAdded(StringUtil.getNow1());
						bugfile.setDescription(userId.toString());
						bugfile.setDiskfile("");
						bugfile.setFilename(name);
						bugfile.setFilesize(item.getSize());
						bugfile.setFileType("");
						bugfile.setFolder(timePath);
						int pkId = uploadDao.saveBugFile(bugfile,projectId);
						returnJson.put("pkId", pkId);
						returnJson.put("filePath", filePath);
						returnJson.put("userId", userId);
						fnc = new JSONObject();
						fnc.put("name", name);
						fnc.put("fileName", filePath);
						fnc.put("fileId", pkId);
						fileNameChange.add(fnc);
					}
				}
				// The array is added only after the loop ends without error, so it lists every
				// item.
				returnJson.put("fileNameChange", fileNameChange);
			} catch (Exception e) {
				returnJson.put("flag", false);
				log.error(e.getMessage());
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}
}
