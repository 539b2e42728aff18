/*
 * Maps a query info type to the processor that executes a parsed QueryStructureBean. process
 * returns the result bean and processCount returns an int count. Unrecognised type values get
 * null.
 */
package com.ixvavex.report.engine;

import com.ixvavex.report.QueryInfoType;
import com.ixvavex.report.ReportConstants;
import com.ixvavex.report.engine.processor.DatalistProcessor;
import com.ixvavex.report.engine.processor.SimpleProcessor;
import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryStructureBean;

public abstract class QueryInfoProcessor {
    public abstract QueryResultBean process(QueryStructureBean structure)throws Exception;
    public abstract int processCount(QueryStructureBean structure)throws Exception;
    public static QueryInfoProcessor getQueryInfoProcessor(QueryInfoType queryInfoType)
    {
        switch (queryInfoType.getValue()) {
        case ReportConstants.TYPE_SIMPLE:
            return  new SimpleProcessor();
        case ReportConstants.TYPE_DATALIST:
            return new DatalistProcessor();
        default:
            return null;
        }
    }
}
