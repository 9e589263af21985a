package com.obmerex.framework.util.commons;

/**
 * <br>Decription: Interface for the constants of the framework <br>
 */

public interface Constant {

    //Format used in TimeStamp, Date and Decimals
    static final String FORMAT_TIME_SHOW = "hh:mm aaa";
    /**
     * Patterns for java.text.SimpleDateFormat. The DB pattern uses 24-hour HH, while the time
     * shown uses 12-hour hh with an am/pm marker.
     */
    static final String FORMAT_DATE_SHOW = "dd/MM/yyyy";
    static final String FORMAT_DATE_DB =  "yyyy'-'MM'-'dd HH:mm:ss";
    static final String FORMAT_DECIMAL_SHOW = "###,###.00";
    //JDBC resources
    static final String DATASOURCE = "DATASOURCE";
    //Default views used in Charts
    static final String CHART_ERROR = "public_nodata_500x300.png";
    /**
     * Same image as CHART_ERROR, so an error chart and an empty chart look the same.
     */
    static final String CHART_NO_DATA = "public_nodata_500x300.png";
    
    static final String INITIAL_FILES_TEMP_PATH = "initialParameters.parameterFilesTempPath";
    
    /**
     * Error-type values that LogBD callers pass as tipoError.
     */
    static final String TIPO_ERROR_DAO = "DATOS";
    static final String TIPO_ERROR_FACADE = "NEGOCIOS";
}
