/*
 * Declares no methods, so a reference of this type exposes nothing beyond Object's members.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.flex.service.word.bean.ProgressBean;

import net.sf.json.JSONObject;

public interface TcReqFileService {}
