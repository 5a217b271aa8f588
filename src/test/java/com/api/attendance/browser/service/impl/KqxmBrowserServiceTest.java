package com.api.attendance.browser.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static weaver.launcher.TestHost.database;
import static weaver.launcher.TestHost.request;
import static weaver.launcher.TestHost.sql;

/**
 * 考勤项目浏览框：经主机浏览框路由调用
 */
public class KqxmBrowserServiceTest {

    @BeforeClass
    public static void data() throws Exception {
        database("kqxm");
        sql("insert into uf_jcl_kq_kqxm(id,mc,hsdw) values(901,'年假',0)",
                "insert into uf_jcl_kq_kqxm(id,mc,hsdw) values(902,'事假',1)");
    }

    @Test
    public void listsSearchesAndShowsSelectedItems() throws Exception {
        JSONArray all = JSON.parseObject(request("GET", "/api/public/browser/data/kqxm", "", null)).getJSONArray("datas");
        assertEquals("年假", all.getJSONObject(all.size() - 2).getString("kqxmName"));

        JSONArray found = JSON.parseObject(request("GET", "/api/public/browser/data/kqxm", "kqxmName=%E4%BA%8B", null)).getJSONArray("datas");
        assertEquals(1, found.size());
        assertEquals("902", found.getJSONObject(0).getString("id"));

        //附加条件与名称条件同时生效
        JSONArray limited = JSON.parseObject(request("GET", "/api/public/browser/data/kqxm",
                "kqxmName=%E4%BA%8B&sqlWhere=hsdw%3D1+or+hsdw%3D0", null)).getJSONArray("datas");
        assertEquals(1, limited.size());
        assertEquals("902", limited.getJSONObject(0).getString("id"));

        JSONObject condition = JSON.parseObject(request("GET", "/api/public/browser/condition/kqxm", "", null))
                .getJSONArray("conditions").getJSONObject(0);
        assertEquals("考勤项目", condition.getString("label"));
        assertEquals("kqxmName", condition.getJSONArray("domkey").getString(0));

        JSONObject dest = JSON.parseObject(request("POST", "/api/public/browser/destdata/kqxm", "selectids=901,902", null));
        assertEquals(2, dest.getJSONArray("datas").size());
        assertEquals("kqxmName", dest.getJSONArray("columns").getJSONObject(1).getString("dataIndex"));
        assertEquals("{}", request("POST", "/api/public/browser/destdata/kqxm", "selectids=", null));
    }
}
