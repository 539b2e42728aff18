package com.lormeria.cbod.flex.service.inter;

/*使用缺陷视图的接口
 * */
public interface IBugViewService {
}
