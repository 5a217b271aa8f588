package com.engine.kq.util;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import weaver.general.Util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 泛微 OA 主机考勤导出工具 ExcelUtil 的替身：用 Apache POI 把工作簿写成 export/ 下的 .xlsx 文件，
 * 返回其下载地址 url（主机的 createFile=1 方式）。
 * <p>
 * 工作簿：sheet（sheet 列表）、fileName；每个 sheet：sheetName、sheetTitle（合并的标题行）、
 * titleList（列 {title, width}）、dataList（每行一个值列表）。
 */
public class ExcelUtil {

    public static final String EXPORT_FOLDER = "export";

    public Map export(Map<String, Object> workbook, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String fileName = Util.null2String(workbook.get("fileName")) + "-" + UUID.randomUUID() + ".xlsx";
        try (XSSFWorkbook book = new XSSFWorkbook()) {
            for (Map<String, Object> sheetInfo : (List<Map<String, Object>>) workbook.get("sheet")) {
                Sheet sheet = book.createSheet(Util.null2String(sheetInfo.get("sheetName")));
                List<Map<String, Object>> titleList = (List<Map<String, Object>>) sheetInfo.get("titleList");
                sheet.createRow(0).createCell(0).setCellValue(Util.null2String(sheetInfo.get("sheetTitle")));
                if (titleList.size() > 1) {
                    sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, titleList.size() - 1));
                }
                Row titleRow = sheet.createRow(1);
                for (int i = 0; i < titleList.size(); i++) {
                    titleRow.createCell(i).setCellValue(Util.null2String(titleList.get(i).get("title")));
                    sheet.setColumnWidth(i, Util.getIntValue(Util.null2String(titleList.get(i).get("width")), 5120));
                }
                List<List<Object>> dataList = (List<List<Object>>) sheetInfo.get("dataList");
                for (int r = 0; r < dataList.size(); r++) {
                    Row row = sheet.createRow(r + 2);
                    for (int c = 0; c < dataList.get(r).size(); c++) {
                        row.createCell(c).setCellValue(Util.null2String(dataList.get(r).get(c)));
                    }
                }
            }
            File folder = new File(EXPORT_FOLDER);
            folder.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
                book.write(out);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("url", "/" + EXPORT_FOLDER + "/" + fileName);
        return result;
    }
}
