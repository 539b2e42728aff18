package com.fenrovex.modules.flow.api.entity;

/**
 * 需要额外业务部门等东西时
 */
public abstract class ProjectEntity extends TreeEntity<ProjectEntity>{

}
