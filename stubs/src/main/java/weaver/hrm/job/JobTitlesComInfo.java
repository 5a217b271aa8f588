package weaver.hrm.job;

/**
 * 泛微 OA 主机岗位缓存 JobTitlesComInfo 的替身：本模块只创建它，不调用其方法。
 */
public class JobTitlesComInfo {
}
