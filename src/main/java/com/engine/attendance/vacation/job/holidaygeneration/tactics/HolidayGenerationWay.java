package com.engine.attendance.vacation.job.holidaygeneration.tactics;

import java.util.Map;

/**
 * 假期生成策略：按额度发放方式（uf_jcl_kq_jqed.edfffs）选择
 */
public interface HolidayGenerationWay {

    /**
     * 是否处理该额度发放方式
     */
    boolean support(int edfffs);

    /**
     * 生成人员的假期余额，data 含 userId、vocationList（该假别的规则行）、userList（人员信息）、releaseDate、cover
     */
    Map<String, Object> compute(Map<String, Object> data);
}
