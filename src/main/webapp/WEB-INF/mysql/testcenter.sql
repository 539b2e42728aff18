-- Main database testcenter: every table the program's SQL names (column names as the SQL spells them).
CREATE TABLE IF NOT EXISTS `allcase` (
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  `fk_scene_id` VARCHAR(255),
  `project_id` INT NOT NULL DEFAULT 0,
  `rqid` INT,
  `group_name` VARCHAR(255),
  `name` VARCHAR(255),
  `table_name` VARCHAR(255),
  `version` VARCHAR(255),
  `description` LONGTEXT,
  `auditing_state` VARCHAR(255),
  `precondition` LONGTEXT,
  `is_invalidation` VARCHAR(255),
  `case_rbt` VARCHAR(255),
  `created_user` VARCHAR(255),
  `created_date` VARCHAR(255),
  `default1` VARCHAR(255),
  `default2` VARCHAR(255),
  `default3` VARCHAR(255),
  `parent_id` VARCHAR(255),
  `level` VARCHAR(255),
  `tier` VARCHAR(255),
  `run_state` VARCHAR(255),
  `case_req_impact` VARCHAR(255),
  `case_order_id` INT,
  `attribute_1` VARCHAR(255),
  `attribute_2` VARCHAR(255),
  `attribute_3` VARCHAR(255),
  `attribute_4` VARCHAR(255),
  `attribute_5` VARCHAR(255),
  `attribute_6` VARCHAR(255),
  `attribute_7` VARCHAR(255),
  `attribute_8` VARCHAR(255),
  `attribute_9` VARCHAR(255),
  `attribute_10` VARCHAR(255),
  `attribute_11` VARCHAR(255),
  `attribute_12` VARCHAR(255),
  `attribute_13` VARCHAR(255),
  `attribute_14` VARCHAR(255),
  `attribute_15` VARCHAR(255),
  `attribute_16` VARCHAR(255),
  `attribute_17` VARCHAR(255),
  `attribute_18` VARCHAR(255),
  `attribute_19` VARCHAR(255),
  `attribute_20` VARCHAR(255),
  `attribute_21` VARCHAR(255),
  `attribute_22` VARCHAR(255),
  `attribute_23` VARCHAR(255),
  `attribute_24` VARCHAR(255),
  `attribute_25` VARCHAR(255),
  `attribute_26` VARCHAR(255),
  `attribute_27` VARCHAR(255),
  `attribute_28` VARCHAR(255),
  `attribute_29` VARCHAR(255),
  `attribute_30` VARCHAR(255),
  `auditing_time` VARCHAR(255) INVISIBLE,
  `auditor` VARCHAR(255) INVISIBLE,
  `descrition` LONGTEXT INVISIBLE,
  PRIMARY KEY (`pk_id`, `project_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `requirement` (
  `rqid` INT,
  `project_id` VARCHAR(255),
  `name` VARCHAR(255),
  `parent_id` VARCHAR(255),
  `tier` VARCHAR(255),
  `rq_order_id` INT,
  `rq_child_no` VARCHAR(255),
  `review` VARCHAR(255),
  `priority` VARCHAR(255),
  `created_date` VARCHAR(255),
  `level` VARCHAR(255),
  `rq_state` VARCHAR(255),
  `created_user` VARCHAR(255),
  `description` LONGTEXT,
  `rq_remark` LONGTEXT,
  `type` VARCHAR(255),
  `req_rbt` VARCHAR(255),
  `default5` VARCHAR(255),
  `rq_last_mender` VARCHAR(255),
  `rq_last_modifieddate` VARCHAR(255),
  `rq_lock_user` VARCHAR(255),
  `rq_lock_type` VARCHAR(255),
  `theme` VARCHAR(255),
  `default1` VARCHAR(255),
  `principal_user` VARCHAR(255),
  `covered` VARCHAR(255),
  `reqid` VARCHAR(255),
  `reqname` VARCHAR(255),
  `file_path` LONGTEXT,
  `default6` VARCHAR(255),
  `accessory` VARCHAR(255),
  `filename` VARCHAR(255),
  `author` VARCHAR(255),
  `group_name` VARCHAR(255),
  `fk_req_id` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `bug_table` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `project_id` INT NOT NULL DEFAULT 0,
  `reporter_id` VARCHAR(255),
  `handler_id` VARCHAR(255),
  `duplicate_id` VARCHAR(255),
  `priority` VARCHAR(255),
  `severity` VARCHAR(255),
  `reproducibility` VARCHAR(255),
  `status` VARCHAR(255),
  `resolution` VARCHAR(255),
  `projection` VARCHAR(255),
  `category` VARCHAR(255),
  `date_submitted` VARCHAR(255),
  `last_updated` VARCHAR(255),
  `eta` VARCHAR(255),
  `bug_text_id` LONGTEXT,
  `os` VARCHAR(255),
  `os_build` VARCHAR(255),
  `platform` VARCHAR(255),
  `version` VARCHAR(255),
  `fixed_in_version` VARCHAR(255),
  `build` VARCHAR(255),
  `profile_id` VARCHAR(255),
  `view_state` VARCHAR(255),
  `summary` LONGTEXT,
  `sponsorship_total` VARCHAR(255),
  `sticky` VARCHAR(255),
  `cc_id` VARCHAR(255),
  `deadline` VARCHAR(255),
  `alias` VARCHAR(255),
  `category_id` VARCHAR(255),
  `bug_new_id` INT,
  `fk_case_id` VARCHAR(255),
  `fk_cycle_id` VARCHAR(255),
  PRIMARY KEY (`id`, `project_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_req_scene` (
  `pk_id` VARCHAR(64) NOT NULL,
  `fk_req_id` VARCHAR(255),
  `project_id` INT NOT NULL DEFAULT 0,
  `scene_name` VARCHAR(255),
  `scene_rbt` VARCHAR(255),
  `scene_complexity` VARCHAR(255),
  `scene_desc` LONGTEXT,
  `file_name` VARCHAR(255),
  `master` VARCHAR(255),
  `target_source` VARCHAR(255),
  `created_date` VARCHAR(255),
  `created_user` VARCHAR(255),
  `precondition` LONGTEXT,
  `sceneimg` LONGTEXT,
  `source_type` VARCHAR(255),
  `auditing_state` VARCHAR(255),
  `default3` VARCHAR(255),
  `default1` VARCHAR(255),
  `default2` VARCHAR(255),
  `scenevks` VARCHAR(255),
  `flag` VARCHAR(255),
  PRIMARY KEY (`pk_id`, `project_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `sys_user` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `login_id` VARCHAR(255),
  `user_name` VARCHAR(255),
  `access_level` VARCHAR(255),
  `user_email` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  `password` VARCHAR(255),
  `is_enabled` VARCHAR(255),
  `mobile_phone` VARCHAR(255),
  `tel_phone` VARCHAR(255),
  `max_user_count` VARCHAR(255) DEFAULT '0',
  `maxprojectcountnum` VARCHAR(255) DEFAULT '0',
  `use_begin` VARCHAR(255),
  `use_end` VARCHAR(255),
  `date_created` VARCHAR(255),
  `currentproject_id` VARCHAR(255) DEFAULT '-1',
  `manager` VARCHAR(255),
  `last_visit` VARCHAR(255),
  `existingprojectnum` VARCHAR(255),
  `maxid` VARCHAR(255),
  `can_delete` VARCHAR(255),
  `current_project_id` VARCHAR(255),
  `is_default` VARCHAR(255),
  `org_id` VARCHAR(255),
  `user_type` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tx_pklistmemo` (
  `plname` VARCHAR(255),
  `tx_index` INT DEFAULT '0',
  `tx_value` LONGTEXT DEFAULT '0',
  `tx_desc` LONGTEXT,
  `display` VARCHAR(255),
  `project_id` VARCHAR(255) DEFAULT '0',
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  `default1` VARCHAR(255) INVISIBLE,
  PRIMARY KEY (`pk_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `user_table` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `username` VARCHAR(255),
  `realname` VARCHAR(255),
  `access_level` VARCHAR(255),
  `enabled` VARCHAR(255) DEFAULT '0',
  `current_project_id` VARCHAR(255),
  `email` VARCHAR(255),
  `password` VARCHAR(255),
  `last_visit` VARCHAR(255),
  `date_created` VARCHAR(255),
  `mobile` VARCHAR(255),
  `protected` VARCHAR(255) DEFAULT '0',
  `failed_login_count` VARCHAR(255) DEFAULT '0',
  `login_count` VARCHAR(255) DEFAULT '0',
  `lost_password_request_count` VARCHAR(255) DEFAULT '0',
  `phone` VARCHAR(255),
  `manager` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `plan_version_req` (
  `req_id` VARCHAR(255),
  `version_id` VARCHAR(255),
  `project_id` VARCHAR(255),
  `req_name` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `req_version_number` VARCHAR(255),
  `version_name` VARCHAR(255),
  `teststate` VARCHAR(255),
  `hours` VARCHAR(255),
  `needsubmit` VARCHAR(255),
  `planhours` VARCHAR(255),
  `current_filepath` LONGTEXT,
  `new_principal_user` VARCHAR(255),
  `old_req_filepath` LONGTEXT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `project_user_list_table` (
  `project_id` VARCHAR(255),
  `user_id` VARCHAR(255),
  `access_level` VARCHAR(255),
  `is_book_mail` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_eps` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255),
  `isdelete` VARCHAR(255) DEFAULT '0',
  `eps_type` VARCHAR(255),
  `status` VARCHAR(255),
  `expected_complete_date` LONGTEXT,
  `expected_start_date` LONGTEXT,
  `parent_id` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  `code` VARCHAR(255),
  `original_duration` VARCHAR(255),
  `actual_start_date` VARCHAR(255),
  `responsible_user` VARCHAR(255),
  `review` VARCHAR(255),
  `actual_complete_date` VARCHAR(255),
  `actual_duration` VARCHAR(255),
  `case_bug` VARCHAR(255),
  `case_req` VARCHAR(255),
  `description` LONGTEXT,
  `def_calendar` VARCHAR(255),
  `visible` VARCHAR(255),
  `notes` LONGTEXT,
  `sta` VARCHAR(255),
  `uid` VARCHAR(255),
  `testtype` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `attributeproject` (
  `fk_attribute_id` VARCHAR(255),
  `column_seq` INT,
  `ap_moduletype` VARCHAR(255),
  `projectid` VARCHAR(255),
  `ap_order_id` INT,
  `default1` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_task` (
  `id` VARCHAR(64) NOT NULL,
  `project_id` VARCHAR(255),
  `name` VARCHAR(255),
  `expect_complete_date` LONGTEXT,
  `expect_start_date` LONGTEXT,
  `task_type` VARCHAR(255),
  `actual_start_date` VARCHAR(255),
  `original_duration` VARCHAR(255),
  `actual_complete_date` VARCHAR(255),
  `actual_duration` VARCHAR(255),
  `sequence` INT,
  `complete_status` VARCHAR(255),
  `percent_complete_num` VARCHAR(255),
  `process_percent_complete_num` VARCHAR(255),
  `parent_id` VARCHAR(255),
  `duration_percent` VARCHAR(255),
  `start_status` VARCHAR(255),
  `responsible_user` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  `code` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `cycle_case` (
  `cycleid` VARCHAR(255),
  `projectid` VARCHAR(255),
  `caseid` VARCHAR(255),
  `runstate` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `username` VARCHAR(255),
  `runtime` DATETIME,
  `expectruntime` LONGTEXT,
  `num` VARCHAR(255),
  `exedescription` LONGTEXT,
  `scenemanualcase` VARCHAR(255),
  `casecount` VARCHAR(255),
  `addtime` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `testplan` (
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  `project_id` VARCHAR(255),
  `tier` VARCHAR(255),
  `name` VARCHAR(255),
  `plantype` VARCHAR(255),
  `default4` VARCHAR(255),
  `review` VARCHAR(255),
  `fact_startdate` VARCHAR(255),
  `description` LONGTEXT,
  `estimate_enddate` VARCHAR(255),
  `estimate_startdate` VARCHAR(255),
  `default1` VARCHAR(255),
  `default2` VARCHAR(255),
  `default3` VARCHAR(255),
  `fact_enddate` VARCHAR(255),
  `created_date` VARCHAR(255),
  `version_status` VARCHAR(255),
  `created_user` VARCHAR(255),
  `wbs_id` VARCHAR(255),
  `is_created_baseline` VARCHAR(255) DEFAULT '0',
  `tenant_id` VARCHAR(255),
  PRIMARY KEY (`pk_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `custom_field_value_table` (
  `bug_id` VARCHAR(255),
  `project_id` VARCHAR(255),
  `value1` VARCHAR(255),
  `value2` VARCHAR(255),
  `value3` VARCHAR(255),
  `value4` VARCHAR(255),
  `value5` VARCHAR(255),
  `value6` VARCHAR(255),
  `value7` VARCHAR(255),
  `value8` VARCHAR(255),
  `value9` VARCHAR(255),
  `value10` VARCHAR(255),
  `value11` VARCHAR(255),
  `value12` VARCHAR(255),
  `value13` VARCHAR(255),
  `value14` VARCHAR(255),
  `value15` VARCHAR(255),
  `value16` VARCHAR(255),
  `value17` VARCHAR(255),
  `value18` VARCHAR(255),
  `value19` VARCHAR(255),
  `value20` VARCHAR(255),
  `value21` VARCHAR(255),
  `value22` VARCHAR(255),
  `value23` VARCHAR(255),
  `value24` VARCHAR(255),
  `value25` VARCHAR(255),
  `value26` VARCHAR(255),
  `value27` VARCHAR(255),
  `value28` VARCHAR(255),
  `value29` VARCHAR(255),
  `value30` VARCHAR(255),
  `value31` VARCHAR(255),
  `value32` VARCHAR(255),
  `value33` VARCHAR(255),
  `value34` VARCHAR(255),
  `value35` VARCHAR(255),
  `value36` VARCHAR(255),
  `value37` VARCHAR(255),
  `value38` VARCHAR(255),
  `value39` VARCHAR(255),
  `value40` VARCHAR(255),
  `value41` VARCHAR(255),
  `value42` VARCHAR(255),
  `value43` VARCHAR(255),
  `value44` VARCHAR(255),
  `value45` VARCHAR(255),
  `value46` VARCHAR(255),
  `value47` VARCHAR(255),
  `value48` VARCHAR(255),
  `value49` VARCHAR(255),
  `value50` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_resource` (
  `id` VARCHAR(64) NOT NULL,
  `name` VARCHAR(255),
  `user_id` VARCHAR(255),
  `resource_type` VARCHAR(255),
  `code` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  `description` LONGTEXT,
  `is_active` VARCHAR(255),
  `resource_unit` VARCHAR(255),
  `create_time` VARCHAR(255),
  `parent_id` VARCHAR(255),
  `selected` VARCHAR(255),
  `employee_post` VARCHAR(255),
  `allow_overtime` VARCHAR(255),
  `auto_calculation_num` VARCHAR(255),
  `calculation_fee_from_num` VARCHAR(255),
  `currency_id` VARCHAR(255),
  `default_unit_time_num` VARCHAR(255),
  `employe_code` VARCHAR(255),
  `employee_mail` VARCHAR(255),
  `employee_tel` VARCHAR(255),
  `frequency_define_id` VARCHAR(255),
  `is_plan` VARCHAR(255),
  `milestone_parent_id` VARCHAR(255),
  `original_id` VARCHAR(255),
  `overtime_factor` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `sys_user_role` (
  `user_id` VARCHAR(255),
  `project_id` VARCHAR(255),
  `role_id` VARCHAR(255),
  `projectmanager` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `isbookmail` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allset_set` (
  `project_id` VARCHAR(255),
  `case_name` VARCHAR(255),
  `case_clazz` VARCHAR(255),
  `case_type` VARCHAR(255),
  `case_role` VARCHAR(255),
  `case_data` LONGTEXT,
  `table_name` VARCHAR(255),
  `wl_action` INT,
  `wl_case` VARCHAR(255),
  `version` VARCHAR(255),
  `description` LONGTEXT,
  `case_state` VARCHAR(255),
  `set_name` VARCHAR(255),
  `flag` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `attribute` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `ab_name` VARCHAR(255),
  `module_type` VARCHAR(255),
  `templet_id` VARCHAR(255),
  `defaultvalue` LONGTEXT,
  `show_type` VARCHAR(255),
  `visible_type` VARCHAR(255) DEFAULT '0',
  `ab_desc` LONGTEXT,
  `required` VARCHAR(255) DEFAULT '0',
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `project_table` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255),
  `status` VARCHAR(255),
  `enabled` VARCHAR(255),
  `view_state` VARCHAR(255),
  `access_min` VARCHAR(255),
  `description` LONGTEXT,
  `createdate` VARCHAR(255),
  `workflow` VARCHAR(255),
  `pro_code` VARCHAR(255),
  `pro_info` LONGTEXT,
  `pro_type` VARCHAR(255),
  `pro_scope` VARCHAR(255),
  `pro_parent_system` VARCHAR(255),
  `pro_pm` VARCHAR(255),
  `pro_pm_phone` VARCHAR(255),
  `pro_test_type` VARCHAR(255),
  `pro_planbegintime` VARCHAR(255),
  `pro_planendtime` VARCHAR(255),
  `pro_testresouce` VARCHAR(255),
  `pro_testmanager` VARCHAR(255),
  `pro_tm_phone` VARCHAR(255),
  `pro_begintime` VARCHAR(255),
  `pro_endtime` VARCHAR(255),
  `pro_person_number` VARCHAR(255),
  `pro_req_code` VARCHAR(255),
  `manager` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allrun_caselog` (
  `project_id` VARCHAR(255),
  `rqid` INT,
  `case_name` VARCHAR(255),
  `case_clazz` VARCHAR(255),
  `type` VARCHAR(255),
  `total` VARCHAR(255) DEFAULT '0',
  `ready` VARCHAR(255) DEFAULT '0',
  `success` VARCHAR(255) DEFAULT '0',
  `failed` VARCHAR(255) DEFAULT '0',
  `checktotal` VARCHAR(255) DEFAULT '0',
  `checkfailed` VARCHAR(255) DEFAULT '0',
  `state` VARCHAR(255),
  `set_name` VARCHAR(255),
  `runname` VARCHAR(255),
  `table_name` VARCHAR(255),
  `exec_ip` VARCHAR(255),
  `port` VARCHAR(255),
  `device` VARCHAR(255),
  `case_count` VARCHAR(255) DEFAULT '0' INVISIBLE,
  `check_failed` VARCHAR(255) DEFAULT '0' INVISIBLE,
  `check_total` VARCHAR(255) DEFAULT '0' INVISIBLE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `plan_cycle` (
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  `plan_id` VARCHAR(255),
  `name` VARCHAR(255),
  `enddate` VARCHAR(255),
  `startdate` VARCHAR(255),
  `cycle_state` VARCHAR(255),
  `cycle_type` VARCHAR(255),
  `parentid` VARCHAR(255),
  `description` LONGTEXT,
  `id` VARCHAR(255),
  `sceneid` VARCHAR(255),
  `created_date` VARCHAR(255),
  `created_user` VARCHAR(255),
  `planid` VARCHAR(255),
  `table_name` VARCHAR(255),
  `default1` VARCHAR(255),
  `default2` VARCHAR(255),
  `default3` VARCHAR(255),
  PRIMARY KEY (`pk_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_project_info` (
  `project_id` VARCHAR(255),
  `module_attribute` VARCHAR(255),
  `taskcodedefine_id` VARCHAR(255),
  `calendar_id` VARCHAR(255),
  `workflow` VARCHAR(255),
  `rolegroup_id` VARCHAR(255),
  `timereportway` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `custom_attribute_templet_id` VARCHAR(255),
  `gantttemplet_id` VARCHAR(255),
  `mailreportway` VARCHAR(255),
  `task_report_way` VARCHAR(255),
  `gantt_plan_status` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `component` (
  `project_id` INT NOT NULL DEFAULT 0,
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  `modulename` VARCHAR(255),
  `parent_id` VARCHAR(255),
  `groupname` VARCHAR(255),
  `type` VARCHAR(255),
  `runnerid` VARCHAR(255),
  `scriptname` LONGTEXT,
  `dataname` VARCHAR(255),
  `description` LONGTEXT,
  `level` VARCHAR(255) DEFAULT '0',
  `extend_com_id` VARCHAR(255),
  `tier` VARCHAR(255),
  `version` VARCHAR(255),
  `rootname` VARCHAR(255),
  `created_date` VARCHAR(255),
  `created_user` VARCHAR(255),
  `default1` VARCHAR(255),
  PRIMARY KEY (`pk_id`, `project_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allset` (
  `project_id` VARCHAR(255),
  `name` VARCHAR(255),
  `table_name` VARCHAR(255),
  `group_name` VARCHAR(255),
  `parent_id` VARCHAR(255),
  `description` LONGTEXT,
  `level` VARCHAR(255),
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  `version` VARCHAR(255),
  `data_name` VARCHAR(255),
  `created_date` VARCHAR(255),
  `created_user` VARCHAR(255),
  `default1` VARCHAR(255),
  PRIMARY KEY (`pk_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `requirement_attribute_value` (
  `rqid` INT,
  `project_id` VARCHAR(255),
  `attributeproject` VARCHAR(255),
  `projectid` VARCHAR(255),
  `value1` VARCHAR(255),
  `value2` VARCHAR(255),
  `value3` VARCHAR(255),
  `value4` VARCHAR(255),
  `value5` VARCHAR(255),
  `value6` VARCHAR(255),
  `value7` VARCHAR(255),
  `value8` VARCHAR(255),
  `value9` VARCHAR(255),
  `value10` VARCHAR(255),
  `value11` VARCHAR(255),
  `value12` VARCHAR(255),
  `value13` VARCHAR(255),
  `value14` VARCHAR(255),
  `value15` VARCHAR(255),
  `value16` VARCHAR(255),
  `value17` VARCHAR(255),
  `value18` VARCHAR(255),
  `value19` VARCHAR(255),
  `value20` VARCHAR(255),
  `value21` VARCHAR(255),
  `value22` VARCHAR(255),
  `value23` VARCHAR(255),
  `value24` VARCHAR(255),
  `value25` VARCHAR(255),
  `value26` VARCHAR(255),
  `value27` VARCHAR(255),
  `value28` VARCHAR(255),
  `value29` VARCHAR(255),
  `value30` VARCHAR(255),
  `value31` VARCHAR(255),
  `value32` VARCHAR(255),
  `value33` VARCHAR(255),
  `value34` VARCHAR(255),
  `value35` VARCHAR(255),
  `value36` VARCHAR(255),
  `value37` VARCHAR(255),
  `value38` VARCHAR(255),
  `value39` VARCHAR(255),
  `value40` VARCHAR(255),
  `value41` VARCHAR(255),
  `value42` VARCHAR(255),
  `value43` VARCHAR(255),
  `value44` VARCHAR(255),
  `value45` VARCHAR(255),
  `value46` VARCHAR(255),
  `value47` VARCHAR(255),
  `value48` VARCHAR(255),
  `value49` VARCHAR(255),
  `value50` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `manualcase` (
  `project_id` VARCHAR(255),
  `table_name` VARCHAR(255),
  `seq` INT,
  `contant` LONGTEXT,
  `expected_result` LONGTEXT,
  `description` LONGTEXT,
  `created_date` VARCHAR(255),
  `designer` VARCHAR(255),
  `precondition` LONGTEXT,
  `audited_date` VARCHAR(255),
  `auditor` VARCHAR(255),
  `group_name` VARCHAR(255),
  `name` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_req_review` (
  `fk_rq_id` VARCHAR(255),
  `project_id` VARCHAR(255),
  `status` VARCHAR(255),
  `reviewer` VARCHAR(255),
  `remark` LONGTEXT,
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  `review_datetime` VARCHAR(255),
  `default1` VARCHAR(255),
  `num` VARCHAR(255),
  PRIMARY KEY (`pk_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_allcase_review` (
  `fk_case_id` VARCHAR(255),
  `project_id` VARCHAR(255),
  `status` VARCHAR(255),
  `reviewer` VARCHAR(255),
  `remark` LONGTEXT,
  `review_datetime` VARCHAR(255),
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  `default1` VARCHAR(255),
  `num` VARCHAR(255),
  PRIMARY KEY (`pk_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `role_fun_group` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `project_id` VARCHAR(255) DEFAULT '0',
  `fk_priority_id` VARCHAR(255) DEFAULT '0',
  `username` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_task` (
  `project_id` INT NOT NULL DEFAULT 0,
  `id` INT NOT NULL AUTO_INCREMENT,
  `task_name` VARCHAR(255),
  `task_creator` VARCHAR(255),
  `task_id` VARCHAR(255),
  `task_enable` VARCHAR(255) DEFAULT '0',
  `task_principal` VARCHAR(255),
  `task_state` VARCHAR(255),
  `task_end_date` VARCHAR(255),
  `task_remark` LONGTEXT,
  `task_start_date` VARCHAR(255),
  `task_type` VARCHAR(255),
  `task_date_limit` VARCHAR(255),
  `task_date_type` VARCHAR(255),
  `task_lastdate_limit` VARCHAR(255),
  `task_percent` VARCHAR(255),
  `task_priority` VARCHAR(255),
  `task_time_limit` VARCHAR(255),
  `task_time_limit_type` VARCHAR(255),
  `ruleid` VARCHAR(255),
  PRIMARY KEY (`id`, `project_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `custom_field_project_table` (
  `field_id` VARCHAR(255),
  `project_id` VARCHAR(255),
  `column_seq` INT,
  `sequence` INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allcase_set_io` (
  `project_id` VARCHAR(255),
  `type` VARCHAR(255),
  `name` VARCHAR(255),
  `assign` VARCHAR(255),
  `value` LONGTEXT,
  `description` LONGTEXT,
  `state` VARCHAR(255),
  `set_name` VARCHAR(255),
  `sequence` INT,
  `num` VARCHAR(255) INVISIBLE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `priority_table` (
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  `project_id` VARCHAR(255),
  `priority_field` VARCHAR(255),
  `fun_group_name` VARCHAR(255),
  `remark` LONGTEXT,
  `access_level` VARCHAR(255),
  `is_default` VARCHAR(255),
  PRIMARY KEY (`pk_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `activity` (`activityid` INT NOT NULL AUTO_INCREMENT, `id` INT, `name` VARCHAR(255), `status` INT, `userref` INT NULL, `userreftype` TINYINT DEFAULT 0, `ispassed` TINYINT DEFAULT 0, `workflowid` INT, PRIMARY KEY (`activityid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `mcm_case_baseinfo` (
  `case_id` VARCHAR(255),
  `case_user_name` VARCHAR(255),
  `case_name` VARCHAR(255),
  `case_version` VARCHAR(255),
  `case_state` VARCHAR(255),
  `case_starttime` VARCHAR(255),
  `case_endtime` VARCHAR(255),
  `group_run_id` VARCHAR(255),
  `group_name` VARCHAR(255),
  `demand_id` VARCHAR(255),
  `case_error_desc` LONGTEXT,
  `case_error_file` VARCHAR(255),
  `case_desc` LONGTEXT,
  `case_precondition` LONGTEXT,
  `case_source_id` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allrun` (
  `project_id` VARCHAR(255),
  `sourcedb` VARCHAR(255),
  `runtimetable` VARCHAR(255),
  `runname` VARCHAR(255),
  `runner` VARCHAR(255),
  `setname` VARCHAR(255),
  `setversion` VARCHAR(255),
  `description` LONGTEXT,
  `state` VARCHAR(255),
  `start` VARCHAR(255),
  `finish` VARCHAR(255),
  `maxreqlevel` VARCHAR(255),
  `versionname` VARCHAR(255),
  `exec_type` VARCHAR(255),
  `newsqlin` LONGTEXT,
  `num` VARCHAR(255) INVISIBLE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `mr_device` (
  `device_id` VARCHAR(255),
  `manufacturer` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `is_using` VARCHAR(255),
  `server_ip` VARCHAR(255),
  `camerapreview` VARCHAR(255),
  `os_version` VARCHAR(255),
  `model` VARCHAR(255),
  `remark` LONGTEXT,
  `alias` VARCHAR(255),
  `premission` VARCHAR(255),
  `operating_system` VARCHAR(255),
  `cpu_type` VARCHAR(255),
  `screen_size` VARCHAR(255),
  `cpu_frequency` VARCHAR(255),
  `cpu_processor_num` VARCHAR(255),
  `ram_size` VARCHAR(255),
  `storage_size` VARCHAR(255),
  `device_status` VARCHAR(255),
  `ext_storage_size` VARCHAR(255),
  `test_count` VARCHAR(255),
  `convert_screen` VARCHAR(255),
  `cpu_model` VARCHAR(255),
  `develop_or_test` VARCHAR(255),
  `is_vm` VARCHAR(255),
  `key` VARCHAR(255),
  `run_count` VARCHAR(255),
  `sim_1` VARCHAR(255),
  `sim_2` VARCHAR(255),
  `wifi_ip` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allcase_set` (
  `project_id` VARCHAR(255),
  `case_name` VARCHAR(255),
  `case_clazz` VARCHAR(255),
  `case_type` VARCHAR(255),
  `case_role` VARCHAR(255),
  `case_data` LONGTEXT,
  `table_name` VARCHAR(255),
  `wl_action` INT,
  `wl_case` VARCHAR(255),
  `version` VARCHAR(255),
  `description` LONGTEXT,
  `case_state` VARCHAR(255),
  `set_name` VARCHAR(255),
  `flag` VARCHAR(255),
  `fk_com_id` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `arcsysindex` (
  `project_id` VARCHAR(255),
  `name` VARCHAR(255),
  `idx` INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `custom_field_table` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255),
  `default_value` LONGTEXT,
  `type` VARCHAR(255),
  `visible_type` VARCHAR(255),
  `access_level_r` VARCHAR(255),
  `access_level_rw` VARCHAR(255),
  `advanced` VARCHAR(255),
  `display_closed` VARCHAR(255),
  `display_report` VARCHAR(255),
  `display_resolved` VARCHAR(255),
  `display_update` VARCHAR(255),
  `length_max` VARCHAR(255),
  `length_min` VARCHAR(255),
  `possible_values` VARCHAR(255),
  `require_closed` VARCHAR(255),
  `require_report` VARCHAR(255),
  `require_resolved` VARCHAR(255),
  `require_update` VARCHAR(255),
  `valid_regexp` VARCHAR(255),
  `role` VARCHAR(255),
  `required` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `sceneallcase` (
  `project_id` INT NOT NULL DEFAULT 0,
  `pk_id` INT NOT NULL,
  `cycleid` INT NOT NULL DEFAULT 0,
  `rqid` INT,
  `name` VARCHAR(255),
  `created_user` VARCHAR(255),
  `level` VARCHAR(255),
  `tier` VARCHAR(255),
  `parent_id` VARCHAR(255),
  `run_state` VARCHAR(255),
  `auditing_state` VARCHAR(255),
  `precondition` LONGTEXT,
  `attribute_1` VARCHAR(255),
  `attribute_10` VARCHAR(255),
  `attribute_11` VARCHAR(255),
  `attribute_12` VARCHAR(255),
  `attribute_13` VARCHAR(255),
  `attribute_14` VARCHAR(255),
  `attribute_15` VARCHAR(255),
  `attribute_16` VARCHAR(255),
  `attribute_17` VARCHAR(255),
  `attribute_18` VARCHAR(255),
  `attribute_19` VARCHAR(255),
  `attribute_2` VARCHAR(255),
  `attribute_20` VARCHAR(255),
  `attribute_21` VARCHAR(255),
  `attribute_22` VARCHAR(255),
  `attribute_23` VARCHAR(255),
  `attribute_24` VARCHAR(255),
  `attribute_25` VARCHAR(255),
  `attribute_26` VARCHAR(255),
  `attribute_27` VARCHAR(255),
  `attribute_28` VARCHAR(255),
  `attribute_29` VARCHAR(255),
  `attribute_3` VARCHAR(255),
  `attribute_30` VARCHAR(255),
  `attribute_4` VARCHAR(255),
  `attribute_5` VARCHAR(255),
  `attribute_6` VARCHAR(255),
  `attribute_7` VARCHAR(255),
  `attribute_8` VARCHAR(255),
  `attribute_9` VARCHAR(255),
  `created_date` VARCHAR(255),
  `description` LONGTEXT,
  `table_name` VARCHAR(255),
  `version` VARCHAR(255),
  `case_order_id` INT,
  `case_rbt` VARCHAR(255),
  `case_req_impact` VARCHAR(255),
  `default1` VARCHAR(255),
  `default2` VARCHAR(255),
  `default3` VARCHAR(255),
  `fk_scene_id` VARCHAR(255),
  `group_name` VARCHAR(255),
  `is_invalidation` VARCHAR(255),
  PRIMARY KEY (`pk_id`, `cycleid`, `project_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `project_category_table` (
  `project_id` VARCHAR(255),
  `category_id` INT NOT NULL AUTO_INCREMENT,
  `category` VARCHAR(255),
  `parent_id` VARCHAR(255),
  `user_id` VARCHAR(255),
  `type` VARCHAR(255),
  `role_id` VARCHAR(255),
  PRIMARY KEY (`category_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_scene_review` (
  `project_id` VARCHAR(255),
  `fk_scene_id` VARCHAR(255),
  `status` VARCHAR(255),
  `reviewer` VARCHAR(255),
  `review_datetime` VARCHAR(255),
  `remark` LONGTEXT,
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  `default1` VARCHAR(255),
  PRIMARY KEY (`pk_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_task_plan` (
  `id` VARCHAR(64) NOT NULL,
  `name` VARCHAR(255),
  `expect_complete_date` LONGTEXT,
  `expect_start_date` LONGTEXT,
  `original_duration` VARCHAR(255),
  `project_id` VARCHAR(255),
  `task_type` VARCHAR(255),
  `sequence` INT,
  `parent_id` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  `percent_complete_num` VARCHAR(255),
  `responsible_user` VARCHAR(255),
  `actual_complete_date` VARCHAR(255),
  `actual_start_date` VARCHAR(255),
  `uid` VARCHAR(255),
  `actual_duration` VARCHAR(255),
  `complete_status` VARCHAR(255),
  `duration_percent` VARCHAR(255),
  `process_percent_complete_num` VARCHAR(255),
  `childrencount` VARCHAR(255),
  `maxsequence` VARCHAR(255),
  `notes` LONGTEXT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_scene_set` (
  `project_id` VARCHAR(255),
  `fk_com_id` VARCHAR(255),
  `fk_scene_id` VARCHAR(255),
  `case_name` VARCHAR(255),
  `wl_action` INT,
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  `case_role` VARCHAR(255),
  `description` LONGTEXT,
  `case_type` VARCHAR(255),
  `created_date` VARCHAR(255),
  `created_user` VARCHAR(255),
  PRIMARY KEY (`pk_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_scene_set_io` (
  `project_id` VARCHAR(255),
  `fk_scene_id` VARCHAR(255),
  `type` VARCHAR(255),
  `name` VARCHAR(255),
  `assign` VARCHAR(255),
  `value` LONGTEXT,
  `description` LONGTEXT,
  `sequence` INT,
  `set_name` VARCHAR(255) INVISIBLE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_task_resources` (
  `resource_id` VARCHAR(255),
  `task_id` VARCHAR(255),
  `budget_number` VARCHAR(255),
  `project_id` VARCHAR(255),
  `main_resource` VARCHAR(255),
  `res_type` VARCHAR(255),
  `actual_number` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `percent_load` VARCHAR(255),
  `res_role_id` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allrun_set_io` (
  `project_id` VARCHAR(255),
  `type` VARCHAR(255),
  `name` VARCHAR(255),
  `assign` VARCHAR(255),
  `value` LONGTEXT,
  `description` LONGTEXT,
  `state` VARCHAR(255),
  `set_name` VARCHAR(255),
  `runname` VARCHAR(255),
  `sequence` INT,
  `fieldname` VARCHAR(255) INVISIBLE,
  `setname` VARCHAR(255) INVISIBLE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `file_manage` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `projectid` VARCHAR(255),
  `module_type` VARCHAR(255),
  `module_id` VARCHAR(255),
  `file_name` VARCHAR(255),
  `file_desc` LONGTEXT,
  `save_path` LONGTEXT,
  `file_type` VARCHAR(255),
  `size` VARCHAR(255),
  `createuser` VARCHAR(255),
  `createdate` VARCHAR(255),
  `last_modified` VARCHAR(255),
  `filesource` VARCHAR(255),
  `default1` VARCHAR(255),
  `default2` VARCHAR(255),
  `default3` VARCHAR(255),
  `default4` VARCHAR(255),
  `default5` VARCHAR(255),
  `remark` LONGTEXT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `sys_role` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255),
  `role_range` VARCHAR(255),
  `ismanager` VARCHAR(255) DEFAULT '0',
  `tenant_id` VARCHAR(255),
  `type` VARCHAR(255),
  `can_delete` VARCHAR(255),
  `description` LONGTEXT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `requirement_testpoint` (
  `rqid` INT,
  `testname` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `testremark` LONGTEXT,
  `fk_userpoint_id` VARCHAR(255),
  `testdata` LONGTEXT,
  `fk_scene_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allrun_set` (
  `project_id` VARCHAR(255),
  `case_name` VARCHAR(255),
  `case_clazz` VARCHAR(255),
  `case_type` VARCHAR(255),
  `case_role` VARCHAR(255),
  `case_data` LONGTEXT,
  `table_name` VARCHAR(255),
  `wl_action` INT,
  `wl_case` VARCHAR(255),
  `version` VARCHAR(255),
  `description` LONGTEXT,
  `case_state` VARCHAR(255),
  `set_name` VARCHAR(255),
  `runname` VARCHAR(255),
  `flag` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_task_links` (
  `tc_link_id` VARCHAR(255),
  `tc_task_id` VARCHAR(255),
  `tc_link_type` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `mcm_run_baseinfo` (
  `run_id` VARCHAR(255),
  `run_project_id` VARCHAR(255),
  `plan_run_name` VARCHAR(255),
  `run_name` VARCHAR(255),
  `run_add_time` VARCHAR(255),
  `run_perform_starttime` VARCHAR(255),
  `run_perform_endtime` VARCHAR(255),
  `run_perform_uname` VARCHAR(255),
  `plan_state` VARCHAR(255),
  `run_desc` LONGTEXT,
  `run_remarks` LONGTEXT,
  `cycle_set_id` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `bug_file_table` (
  `bug_id` VARCHAR(255) DEFAULT '0',
  `id` INT NOT NULL AUTO_INCREMENT,
  `folder` VARCHAR(255),
  `filename` VARCHAR(255),
  `title` VARCHAR(255),
  `date_added` VARCHAR(255),
  `description` LONGTEXT,
  `file_type` VARCHAR(255),
  `filesize` VARCHAR(255) DEFAULT '0',
  `content` LONGTEXT,
  `diskfile` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_timesheets_history` (
  `approval_status` VARCHAR(255),
  `task_id` VARCHAR(255),
  `batchid` VARCHAR(255),
  `report_time` VARCHAR(255),
  `report_date_time` VARCHAR(255),
  `report_user` VARCHAR(255),
  `normal_duration` VARCHAR(255),
  `approval_user` VARCHAR(255),
  `approval_time` VARCHAR(255),
  `description` LONGTEXT,
  `id` VARCHAR(64) NOT NULL,
  `task_complete_percent` VARCHAR(255),
  `lastdate` VARCHAR(255),
  `task_complete_date` VARCHAR(255),
  `task_complete_status` VARCHAR(255),
  `timesheets_type` VARCHAR(255),
  `alldura` VARCHAR(255),
  `record` VARCHAR(255),
  `approval_remarks` LONGTEXT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_req_history` (
  `pk_id` VARCHAR(64) NOT NULL,
  `project_id` VARCHAR(255),
  `update_field` VARCHAR(255),
  `initial_value` LONGTEXT,
  `update_value` LONGTEXT,
  `update_author` VARCHAR(255),
  `update_date` VARCHAR(255),
  `default1` VARCHAR(255),
  `default2` VARCHAR(255),
  `default3` VARCHAR(255),
  `fk_req_id` VARCHAR(255),
  PRIMARY KEY (`pk_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `requirement_usepoint` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `usename` VARCHAR(255),
  `useremark` LONGTEXT,
  `rqid` INT,
  `project_id` INT NOT NULL DEFAULT 0 INVISIBLE,
  PRIMARY KEY (`id`, `project_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_task_codes` (
  `code` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `define_id` VARCHAR(255),
  `description` LONGTEXT,
  `tenant_id` VARCHAR(255),
  `sequence` INT,
  `sqlstatement` LONGTEXT,
  `parent_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `plan_cycle_set` (
  `cycle_id` VARCHAR(255),
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  `set_table_name` VARCHAR(255),
  `project_id` VARCHAR(255),
  `cycle_state` VARCHAR(255),
  `name` VARCHAR(255),
  `plancycleid` VARCHAR(255),
  `cycleid` VARCHAR(255),
  `created_date` VARCHAR(255),
  `created_user` VARCHAR(255),
  PRIMARY KEY (`pk_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `filters_table` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `user_id` VARCHAR(255) DEFAULT '0',
  `project_id` VARCHAR(255) DEFAULT '0',
  `is_public` VARCHAR(255),
  `name` VARCHAR(255),
  `filter_string` LONGTEXT,
  `filterstringname` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `project_attribute_relation` (
  `attributeid` VARCHAR(255),
  `projectid` VARCHAR(255),
  `column_seq` INT,
  `orderid` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `project_task_report` (
  `user_id` VARCHAR(255),
  `project_id` VARCHAR(255),
  `reportday` DATE,
  `status` VARCHAR(255),
  `reporthours` VARCHAR(255),
  `task_code_name` VARCHAR(255),
  `totalhours` DECIMAL(10,2),
  `task_code_id` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `alldura` VARCHAR(255),
  `createtime` VARCHAR(255),
  `desc` LONGTEXT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `bug_text_table` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `description` LONGTEXT,
  `steps_to_reproduce` LONGTEXT,
  `additional_information` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `bug_history_remark` (
  `date_modified` VARCHAR(255),
  `newstatus` VARCHAR(255),
  `bug_id` VARCHAR(255),
  `remark` LONGTEXT,
  `project_id` VARCHAR(255),
  `username` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `num` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `user` (`userid` INT NOT NULL, `name` VARCHAR(255), `roleid` INT, PRIMARY KEY (`userid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `requirement_testpoint_scene` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `test_id` VARCHAR(255),
  `scene_id` VARCHAR(255),
  `rqid` INT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_depart_ref_resouce` (
  `resource_id` VARCHAR(255),
  `depart_id` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_res_quantity_price` (
  `resource_id` VARCHAR(255),
  `price_unit` VARCHAR(255),
  `effective_date` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `tenant_id` VARCHAR(255),
  `max_unit_time_num` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_task_resources_plan` (
  `resource_id` VARCHAR(255),
  `task_id` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `project_id` VARCHAR(255),
  `res_type` VARCHAR(255),
  `budget_number` VARCHAR(255),
  `main_resource` VARCHAR(255),
  `percent_load` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  `actual_number` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_timesheets` (
  `task_id` VARCHAR(255),
  `approval_status` VARCHAR(255),
  `report_date_time` VARCHAR(255),
  `normal_duration` VARCHAR(255),
  `batchid` VARCHAR(255),
  `report_user` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `report_time` VARCHAR(255),
  `approval_user` VARCHAR(255),
  `task_complete_percent` VARCHAR(255),
  `timesheets_type` VARCHAR(255),
  `mindate` VARCHAR(255),
  `approval_time` VARCHAR(255),
  `description` LONGTEXT,
  `maxdate` VARCHAR(255),
  `starttime` VARCHAR(255),
  `task_complete_date` VARCHAR(255),
  `task_complete_status` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- Task report batches (TaskReportAction.insertTaskReportBatch): the batch with its reporter, its time rows and its status rows (PmTaskReport*.hbm.xml).
CREATE TABLE IF NOT EXISTS `pm_task_report_batch` (
  `id` VARCHAR(64) NOT NULL,
  `check_user` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_task_report_time` (
  `id` VARCHAR(64) NOT NULL,
  `batch_id` VARCHAR(64),
  `task_id` VARCHAR(64),
  `report_time` VARCHAR(255),
  `regular_time` VARCHAR(255),
  `overtime` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_task_report_status` (
  `id` VARCHAR(64) NOT NULL,
  `batch_id` VARCHAR(64),
  `task_id` VARCHAR(64),
  `exam_status` VARCHAR(255),
  `percentage` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `status` (`statusid` INT NOT NULL AUTO_INCREMENT, `id` INT, `name` VARCHAR(255), `workflowid` INT, PRIMARY KEY (`statusid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `workflow` (`workflowid` INT NOT NULL, `name` VARCHAR(255), `templeteid` INT, PRIMARY KEY (`workflowid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `sw_role` (`roleid` INT NOT NULL, `name` VARCHAR(255), PRIMARY KEY (`roleid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_category` (
  `id` VARCHAR(64) NOT NULL,
  `name` VARCHAR(255),
  `type_id` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  `code` VARCHAR(255),
  `description` LONGTEXT,
  `sequence` INT,
  `can_delete` VARCHAR(255),
  `category_detail` LONGTEXT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_depends_refresh` (
  `depend_obj` VARCHAR(255),
  `obj_type` VARCHAR(255),
  `project_id` VARCHAR(255),
  `depend_name` VARCHAR(255),
  `target_obj` VARCHAR(255),
  `update_mode` VARCHAR(255),
  `pk_id` VARCHAR(64) NOT NULL,
  PRIMARY KEY (`pk_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `taskmanage` (
  `taskid` INT NOT NULL AUTO_INCREMENT,
  `runname` VARCHAR(255),
  `state` VARCHAR(255),
  `isexecuted` VARCHAR(255),
  `run_count` VARCHAR(255),
  `scheduletime` VARCHAR(255),
  `startdate` VARCHAR(255),
  `type` VARCHAR(255),
  `created_date` VARCHAR(255),
  `versionname` VARCHAR(255),
  `controlname` VARCHAR(255),
  `created_user` VARCHAR(255),
  `email_user` VARCHAR(255),
  `email_user_name` VARCHAR(255),
  `num` VARCHAR(255),
  PRIMARY KEY (`taskid`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `exec_manage` (
  `exec_state` VARCHAR(255),
  `exec_ip` VARCHAR(255),
  `exec_port` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `exec_name` VARCHAR(255),
  `exec_startdate` VARCHAR(255),
  `exec_user` VARCHAR(255),
  `exec_type` VARCHAR(255),
  `exec_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allrun_req_scene` (
  `project_id` VARCHAR(255),
  `req_id` VARCHAR(255),
  `reqname` VARCHAR(255),
  `case_table_name` VARCHAR(255),
  `case_rbt` VARCHAR(255),
  `scene_id` VARCHAR(255),
  `sencename` VARCHAR(255),
  `case_is_invalidation` VARCHAR(255),
  `setname` VARCHAR(255),
  `runname` VARCHAR(255),
  `default1` VARCHAR(255),
  `default2` VARCHAR(255),
  `default3` VARCHAR(255),
  `default4` VARCHAR(255),
  `default5` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_resource_department` (
  `id` VARCHAR(64) NOT NULL,
  `departname` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  `parentid` VARCHAR(255),
  `address` VARCHAR(255),
  `comment` LONGTEXT,
  `fax` VARCHAR(255),
  `workphone` VARCHAR(255),
  `code` VARCHAR(255),
  `create_date` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_company` (
  `id` VARCHAR(64) NOT NULL,
  `name` VARCHAR(255),
  `email` VARCHAR(255),
  `linkman` VARCHAR(255),
  `phone` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  `code` VARCHAR(255),
  `create_date` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tx_pklist` (
  `fldname` VARCHAR(255),
  `plname` VARCHAR(255),
  `type` VARCHAR(255),
  `txcode` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `mcm_case_steps_baseinfo` (
  `case_id` VARCHAR(255),
  `case_expected_result` LONGTEXT,
  `case_steps` LONGTEXT,
  `case_steps_seq` LONGTEXT,
  `description` LONGTEXT,
  `case_fact_result` LONGTEXT,
  `steps_id` LONGTEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_projectdocumentstructure` (
  `nodename` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `parentid` VARCHAR(255),
  `projectid` VARCHAR(255),
  `clock` VARCHAR(255),
  `authorid` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  `strct_type` VARCHAR(255),
  `project_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allrun_set_img` (
  `project_id` VARCHAR(255),
  `comname` VARCHAR(255),
  `exectime` VARCHAR(255),
  `name` VARCHAR(255),
  `image` VARCHAR(255),
  `set_name` VARCHAR(255),
  `runname` VARCHAR(255),
  `imgpath` LONGTEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `mcm_run_log_baseinfo` (
  `cycle_set_id` VARCHAR(255),
  `run_log_id` VARCHAR(255),
  `project_id` VARCHAR(255),
  `run_owner_uname` VARCHAR(255),
  `run_starttime` VARCHAR(255),
  `run_name` VARCHAR(255),
  `run_endtime` VARCHAR(255),
  `run_id` VARCHAR(255),
  `run_plan_name` VARCHAR(255),
  `run_desc` LONGTEXT,
  `run_fail_num` VARCHAR(255),
  `run_log_state` VARCHAR(255),
  `run_notexec_num` LONGTEXT,
  `run_remarks` LONGTEXT,
  `run_success_num` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `sys_role_menu` (
  `role_id` VARCHAR(255),
  `group_id` VARCHAR(255),
  `menu_id` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allset_set_io` (
  `project_id` VARCHAR(255),
  `type` VARCHAR(255),
  `name` VARCHAR(255),
  `assign` VARCHAR(255),
  `value` LONGTEXT,
  `description` LONGTEXT,
  `state` VARCHAR(255),
  `set_name` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `route` (`routeid` INT NOT NULL AUTO_INCREMENT, `id` INT, `name` VARCHAR(255), `workflowid` INT, PRIMARY KEY (`routeid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_scene_set_dep` (
  `project_id` VARCHAR(255),
  `fk_scene_id` VARCHAR(255),
  `case_name` VARCHAR(255),
  `depend` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allset_set_dep` (
  `project_id` VARCHAR(255),
  `case_name` VARCHAR(255),
  `depend` VARCHAR(255),
  `depend_state` VARCHAR(255),
  `set_name` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `cycle_case_history` (
  `run_date` DATETIME,
  `fk_id` VARCHAR(255),
  `run_user` VARCHAR(255),
  `case_state` VARCHAR(255),
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`pk_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `sys_user_company` (
  `company_id` VARCHAR(255),
  `user_id` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `porject_attribute` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `defaultvalue` LONGTEXT,
  `description` LONGTEXT,
  `name` VARCHAR(255),
  `type` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_risk` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `effect_hours` VARCHAR(255),
  `effect_probability` VARCHAR(255),
  `wbs_id` VARCHAR(255),
  `status` VARCHAR(255),
  `description` LONGTEXT,
  `effect_other_fee` VARCHAR(255),
  `project_id` VARCHAR(255),
  `control_plan` VARCHAR(255),
  `definition_date` VARCHAR(255),
  `effect_date` VARCHAR(255),
  `effect_material` VARCHAR(255),
  `effect_nonlabor` VARCHAR(255),
  `is_plan` VARCHAR(255),
  `name` VARCHAR(255),
  `original_id` VARCHAR(255),
  `priority` VARCHAR(255),
  `rbs_id` VARCHAR(255),
  `responsible` VARCHAR(255),
  `risk_type` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_projectdocument` (
  `id` VARCHAR(64) NOT NULL,
  `title` VARCHAR(255),
  `privateurl` VARCHAR(255),
  `authorid` VARCHAR(255),
  `isdeliverable` VARCHAR(255),
  `istransfer` VARCHAR(255),
  `parentid` VARCHAR(255),
  `projectid` VARCHAR(255),
  `revision_date` VARCHAR(255),
  `clock` VARCHAR(255),
  `level` VARCHAR(255),
  `status` VARCHAR(255),
  `titlerand` VARCHAR(255),
  `description` LONGTEXT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_calendar_week` (
  `week_day` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `calendar_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_calendar_day` (
  `hours` VARCHAR(255),
  `week_id` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `nextstatus` (`activityid` INT NOT NULL, `nextstatusid` INT NOT NULL, PRIMARY KEY (`activityid`, `nextstatusid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `manualscene` (
  `seq` INT,
  `project_id` VARCHAR(255),
  `fk_scene_id` VARCHAR(255),
  `name` VARCHAR(255),
  `expected_result` LONGTEXT,
  `created_user` VARCHAR(255),
  `created_date` VARCHAR(255),
  `description` LONGTEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `scenecasefile` (
  `projectid` VARCHAR(255),
  `module_id` VARCHAR(255),
  `cycleid` INT NOT NULL DEFAULT 0,
  `module_type` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `save_path` LONGTEXT,
  `sc_id` VARCHAR(255),
  `createdate` VARCHAR(255),
  `createuser` VARCHAR(255),
  `file_name` VARCHAR(255),
  `file_type` VARCHAR(255),
  `filesource` VARCHAR(255),
  `last_modified` VARCHAR(255),
  `size` VARCHAR(255),
  `default1` VARCHAR(255),
  `default2` VARCHAR(255),
  `default3` VARCHAR(255),
  `default4` VARCHAR(255),
  `default5` VARCHAR(255),
  `file_desc` LONGTEXT,
  `remark` LONGTEXT,
  PRIMARY KEY (`id`, `cycleid`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_docment_assign_plan` (
  `task_id` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `structure_id` VARCHAR(255),
  `project_id` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_taskreport_save` (
  `taskcode_id` VARCHAR(255),
  `user_id` VARCHAR(255),
  `expend_hours` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `task_count` VARCHAR(255),
  `task_status` VARCHAR(255),
  `task_description` LONGTEXT,
  `savedate` VARCHAR(255),
  `taskdate` VARCHAR(255),
  `approve_description` LONGTEXT,
  `approve_user_id` VARCHAR(255),
  `approvedate` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allcase_set_dep` (
  `project_id` VARCHAR(255),
  `case_name` VARCHAR(255),
  `depend` VARCHAR(255),
  `depend_state` VARCHAR(255),
  `set_name` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_delete_history` (
  `created_date` VARCHAR(255),
  `created_user` VARCHAR(255),
  `module` VARCHAR(255),
  `name` VARCHAR(255),
  `project_id` INT NOT NULL DEFAULT 0,
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`pk_id`, `project_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `project_table_value` (
  `projectid` VARCHAR(255),
  `value1` VARCHAR(255),
  `value2` VARCHAR(255),
  `value3` VARCHAR(255),
  `value4` VARCHAR(255),
  `value5` VARCHAR(255),
  `value6` VARCHAR(255),
  `value7` VARCHAR(255),
  `value8` VARCHAR(255),
  `value9` VARCHAR(255),
  `value10` VARCHAR(255),
  `value11` VARCHAR(255),
  `value12` VARCHAR(255),
  `value13` VARCHAR(255),
  `value14` VARCHAR(255),
  `value15` VARCHAR(255),
  `value16` VARCHAR(255),
  `value17` VARCHAR(255),
  `value18` VARCHAR(255),
  `value19` VARCHAR(255),
  `value20` VARCHAR(255),
  `value21` VARCHAR(255),
  `value22` VARCHAR(255),
  `value23` VARCHAR(255),
  `value24` VARCHAR(255),
  `value25` VARCHAR(255),
  `value26` VARCHAR(255),
  `value27` VARCHAR(255),
  `value28` VARCHAR(255),
  `value29` VARCHAR(255),
  `value30` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `case_filter` (
  `filter_name` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `project_id` VARCHAR(255),
  `userid` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `requirement_filter` (
  `filter_name` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `project_id` VARCHAR(255),
  `userid` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_task_preceding` (
  `tc_task_id` VARCHAR(255),
  `tc_preceding_task_id` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_task_codes_define` (
  `id` VARCHAR(64) NOT NULL,
  `name` VARCHAR(255),
  `max_length` VARCHAR(255),
  `define_type` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  `eps_or_project_id` VARCHAR(255),
  `is_confidential` VARCHAR(255),
  `sequence` INT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_task_logic_plan` (
  `delay` VARCHAR(255),
  `logic_type` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `current_task_id` VARCHAR(255),
  `pre_task_id` VARCHAR(255),
  `project_id` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_calendar` (
  `id` VARCHAR(64) NOT NULL,
  `calendar_type` VARCHAR(255),
  `name` VARCHAR(255),
  `is_default` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  `inherit_calendar` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_sys_taskcode` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `assort_name` VARCHAR(255),
  `assort_unit` VARCHAR(255),
  `standardcount` VARCHAR(255),
  `can_delete` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_resource_risk` (
  `resource_id` VARCHAR(255),
  `risk_id` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `riskusenum` VARCHAR(255),
  `price` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `rtpriviousactivity` (`routeid` INT NOT NULL, `activityid` INT NOT NULL, PRIMARY KEY (`routeid`, `activityid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `login_history` (
  `ip` VARCHAR(255),
  `username` VARCHAR(255),
  `logout_time` VARCHAR(255),
  `login_time` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_expense_account` (
  `id` VARCHAR(64) NOT NULL,
  `name` VARCHAR(255),
  `code` VARCHAR(255),
  `description` LONGTEXT,
  `parent_id` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  `sequence` INT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_resource_roles` (
  `id` VARCHAR(64) NOT NULL,
  `name` VARCHAR(255),
  `code` VARCHAR(255),
  `description` LONGTEXT,
  `tenant_id` VARCHAR(255),
  `currency_id` VARCHAR(255),
  `defineid` VARCHAR(255),
  `is_plan` VARCHAR(255),
  `original_id` VARCHAR(255),
  `parent_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `module_attribute_templet` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `review_rule` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255),
  `level` VARCHAR(255),
  `roles` VARCHAR(255),
  `type` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_scene_case` (
  `project_id` VARCHAR(255),
  `scene_id` VARCHAR(255),
  `case_id` VARCHAR(255),
  `case_table_name` VARCHAR(255),
  `case_name` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allupload_file` (
  `project_id` VARCHAR(255),
  `file_type` VARCHAR(255),
  `fk_id` VARCHAR(255),
  `filepath` LONGTEXT,
  `filepath2` VARCHAR(255),
  `filepath3` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tasklog` (
  `tasklog_id` INT NOT NULL AUTO_INCREMENT,
  `taskid` VARCHAR(255),
  `run_name` VARCHAR(255),
  `start_time` VARCHAR(255),
  `finish_time` VARCHAR(255),
  `versionname` VARCHAR(255),
  PRIMARY KEY (`tasklog_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `case_filter_condition` (
  `rq_filter_id` VARCHAR(255),
  `column_index` VARCHAR(255),
  `column_name` VARCHAR(255),
  `filterflag` VARCHAR(255),
  `filtertype` VARCHAR(255),
  `filtervalue` LONGTEXT,
  `showflag` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `requirement_filter_condition` (
  `rq_filter_id` VARCHAR(255),
  `column_index` VARCHAR(255),
  `column_name` VARCHAR(255),
  `filterflag` VARCHAR(255),
  `filtertype` VARCHAR(255),
  `filtervalue` LONGTEXT,
  `showflag` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_task_resource` (
  `tc_task_id` VARCHAR(255),
  `tc_task_actor` VARCHAR(255),
  `tc_task_type` VARCHAR(255),
  `tc_task_unit` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_task_history` (
  `tc_history_remark` LONGTEXT,
  `tc_history_type` VARCHAR(255),
  `tc_task_id` VARCHAR(255),
  `tc_update_date` VARCHAR(255),
  `tc_update_user` VARCHAR(255),
  `tc_init_value` LONGTEXT,
  `tc_update_value` LONGTEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tm_report_layout` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `report_id` VARCHAR(255),
  `record_creator` VARCHAR(255),
  `record_date` VARCHAR(255),
  `ref_queryinfo_code` VARCHAR(255),
  `report_format` VARCHAR(255),
  `ref_info_type` VARCHAR(255),
  `description` LONGTEXT,
  `enable_col_aggregate` VARCHAR(255),
  `col_aggregate_type` VARCHAR(255),
  `enable_row_aggregate` VARCHAR(255),
  `row_aggregate_type` VARCHAR(255),
  `layout_name` VARCHAR(255),
  `layout_type` VARCHAR(255),
  `data_value` LONGTEXT,
  `parent_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `plan_req` (
  `project_id` VARCHAR(255),
  `req_id` VARCHAR(255),
  `plan_id` VARCHAR(255),
  `hours` VARCHAR(255),
  `planhours` VARCHAR(255),
  `req_name` VARCHAR(255),
  `teststate` VARCHAR(255),
  `plan_name` VARCHAR(255),
  `req_version_number` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_task_codes_ref_plan` (
  `task_id` VARCHAR(255),
  `code_id` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `project_id` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_problem_manager` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `project_id` VARCHAR(255),
  `title` VARCHAR(255),
  `isprocess` VARCHAR(255),
  `level` VARCHAR(255),
  `precautions` VARCHAR(255),
  `state` VARCHAR(255),
  `detail` LONGTEXT,
  `submitter` VARCHAR(255),
  `risk_id` VARCHAR(255),
  `submitdate` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_except_work` (
  `hours` VARCHAR(255),
  `calendar_id` VARCHAR(255),
  `work_day` DATE,
  `id` VARCHAR(64) NOT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_project_templet` (
  `id` VARCHAR(64) NOT NULL,
  `project_id` VARCHAR(255),
  `filename` VARCHAR(255),
  `createdate` VARCHAR(255),
  `name` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allrun_set_dep` (
  `project_id` VARCHAR(255),
  `case_name` VARCHAR(255),
  `depend` VARCHAR(255),
  `depend_state` VARCHAR(255),
  `set_name` VARCHAR(255),
  `runname` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `mcm_case_log_baseinfo` (
  `log_run_baseinfo_id` VARCHAR(255),
  `log_state` VARCHAR(255),
  `log_table_name` VARCHAR(255),
  `log_case_name` VARCHAR(255),
  `case_error_desc` LONGTEXT,
  `log_id` VARCHAR(255),
  `log_source_id` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `taskmanage_detail` (
  `taskid` VARCHAR(255),
  `projectid` VARCHAR(255),
  `exec_ip` VARCHAR(255),
  `expect_end_time` LONGTEXT,
  `servername` VARCHAR(255),
  `setnames` VARCHAR(255),
  `tablenames` VARCHAR(255),
  `taskmd_id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`taskmd_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `plan_attribute_value` (
  `project_id` VARCHAR(255),
  `rqid` INT,
  `value1` VARCHAR(255),
  `value2` VARCHAR(255),
  `value3` VARCHAR(255),
  `value4` VARCHAR(255),
  `value5` VARCHAR(255),
  `value6` VARCHAR(255),
  `value7` VARCHAR(255),
  `value8` VARCHAR(255),
  `value9` VARCHAR(255),
  `value10` VARCHAR(255),
  `value11` VARCHAR(255),
  `value12` VARCHAR(255),
  `value13` VARCHAR(255),
  `value14` VARCHAR(255),
  `value15` VARCHAR(255),
  `value16` VARCHAR(255),
  `value17` VARCHAR(255),
  `value18` VARCHAR(255),
  `value19` VARCHAR(255),
  `value20` VARCHAR(255),
  `value21` VARCHAR(255),
  `value22` VARCHAR(255),
  `value23` VARCHAR(255),
  `value24` VARCHAR(255),
  `value25` VARCHAR(255),
  `value26` VARCHAR(255),
  `value27` VARCHAR(255),
  `value28` VARCHAR(255),
  `value29` VARCHAR(255),
  `value30` VARCHAR(255),
  `value31` VARCHAR(255),
  `value32` VARCHAR(255),
  `value33` VARCHAR(255),
  `value34` VARCHAR(255),
  `value35` VARCHAR(255),
  `value36` VARCHAR(255),
  `value37` VARCHAR(255),
  `value38` VARCHAR(255),
  `value39` VARCHAR(255),
  `value40` VARCHAR(255),
  `value41` VARCHAR(255),
  `value42` VARCHAR(255),
  `value43` VARCHAR(255),
  `value44` VARCHAR(255),
  `value45` VARCHAR(255),
  `value46` VARCHAR(255),
  `value47` VARCHAR(255),
  `value48` VARCHAR(255),
  `value49` VARCHAR(255),
  `value50` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `process_data` (
  `project_id` VARCHAR(255),
  `case_id` VARCHAR(255),
  `process_id` VARCHAR(255),
  `case_name` VARCHAR(255),
  `task_id` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_task_codes_ref` (
  `code_id` VARCHAR(255),
  `task_id` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `project_id` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_task_problem` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `project_id` VARCHAR(255),
  `task_id` VARCHAR(255),
  `problem_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_docment_assign` (
  `task_id` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `structure_id` VARCHAR(255),
  `project_id` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `custom_attribute` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255),
  `type` VARCHAR(255),
  `defaultvalue` LONGTEXT,
  `description` LONGTEXT,
  `parent_id` VARCHAR(255),
  `required` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_scrum_task_sprintbacklog` (
  `task_id` VARCHAR(255),
  `version_id` VARCHAR(255),
  `req_id` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `project_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `acttransitionto` (`transitionid` INT NOT NULL AUTO_INCREMENT, `activityid` INT, `target` TINYINT, `targetid` INT, PRIMARY KEY (`transitionid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `rttransitionto` (`transitionid` INT NOT NULL AUTO_INCREMENT, `routeid` INT, `target` TINYINT, `targetid` INT, PRIMARY KEY (`transitionid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `device_alias` (
  `alias` VARCHAR(255),
  `device_id` VARCHAR(255),
  `key` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_task_other_fee` (
  `task_id` VARCHAR(255),
  `budget_num` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `price` VARCHAR(255),
  `actual_expense` VARCHAR(255),
  `actual_num` VARCHAR(255),
  `budget_expense` VARCHAR(255),
  `calculate_units` VARCHAR(255),
  `description` LONGTEXT,
  `doc_code` VARCHAR(255),
  `expense_account_id` VARCHAR(255),
  `expense_type` VARCHAR(255),
  `units` VARCHAR(255),
  `auto_calculate_actual` VARCHAR(255),
  `complete_expense` VARCHAR(255),
  `complete_num` VARCHAR(255),
  `complete_percent` VARCHAR(255),
  `distribution_type` VARCHAR(255),
  `original_budget` VARCHAR(255),
  `still_need_expense` VARCHAR(255),
  `still_need_num` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_task_logic` (
  `delay` VARCHAR(255),
  `logic_type` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `current_task_id` VARCHAR(255),
  `pre_task_id` VARCHAR(255),
  `project_id` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_resource_ref_role` (
  `id` VARCHAR(64) NOT NULL,
  `resource_id` VARCHAR(255),
  `role_id` VARCHAR(255),
  `skill_level` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_risk_manager` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `project_id` VARCHAR(255),
  `title` VARCHAR(255),
  `detail` LONGTEXT,
  `influence` VARCHAR(255),
  `precautions` VARCHAR(255),
  `submitter` VARCHAR(255),
  `submitdate` VARCHAR(255),
  `probability` VARCHAR(255),
  `level` VARCHAR(255),
  `riskvalue` LONGTEXT,
  `state` VARCHAR(255),
  `change` VARCHAR(255),
  `stage` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_calendar_new` (
  `parent_id` VARCHAR(255),
  `enddatetime` VARCHAR(255),
  `startdatetime` VARCHAR(255),
  `cid` INT NOT NULL AUTO_INCREMENT,
  `content` LONGTEXT,
  `meet_useridlist` LONGTEXT,
  `meet_userlist` LONGTEXT,
  `theme` VARCHAR(255),
  `type` VARCHAR(255),
  `user_id` VARCHAR(255),
  `color` VARCHAR(255),
  `could_edit` VARCHAR(255),
  PRIMARY KEY (`cid`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tm_report_queryinfo` (
  `code` VARCHAR(255),
  `reference_code` VARCHAR(255),
  `data_type` VARCHAR(255),
  `data_value` LONGTEXT,
  `group_id` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255),
  `source_type` VARCHAR(255),
  `type` VARCHAR(255),
  `sub_type` VARCHAR(255),
  `col_agg_type` VARCHAR(255),
  `data_col_width` VARCHAR(255),
  `enable_col_agg` VARCHAR(255),
  `enable_row_agg` VARCHAR(255),
  `qry_sql` LONGTEXT,
  `row_agg_type` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_pcb_standard` (
  `sta_value` LONGTEXT,
  `id` INT NOT NULL AUTO_INCREMENT,
  `sta_name` VARCHAR(255),
  `sta_code` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_task_requirement_plan` (
  `task_id` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `project_id` VARCHAR(255),
  `req_id` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_eps_other_fee` (
  `actual_num` VARCHAR(255),
  `budget_num` VARCHAR(255),
  `eps_id` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `price` VARCHAR(255),
  `actual_expense` VARCHAR(255),
  `budget_expense` VARCHAR(255),
  `description` LONGTEXT,
  `expense_account_id` VARCHAR(255),
  `expense_type` VARCHAR(255),
  `calculate_units` VARCHAR(255),
  `doc_code` VARCHAR(255),
  `units` VARCHAR(255),
  `distribution_type` VARCHAR(255),
  `still_need_expense` VARCHAR(255),
  `auto_calculate_actual` VARCHAR(255),
  `complete_percent` VARCHAR(255),
  `still_need_num` VARCHAR(255),
  `complete_num` VARCHAR(255),
  `complete_expense` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `step_factresult` (
  `cycleid` VARCHAR(255),
  `caseid` VARCHAR(255),
  `factresult` LONGTEXT,
  `stepid` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `cq_requirement_relation` (
  `project_id` VARCHAR(255),
  `cq_req_id` VARCHAR(255),
  `reqid` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `project_attribute_value` (
  `project_id` VARCHAR(255),
  `value1` VARCHAR(255),
  `value2` VARCHAR(255),
  `value3` VARCHAR(255),
  `value4` VARCHAR(255),
  `value5` VARCHAR(255),
  `value6` VARCHAR(255),
  `value7` VARCHAR(255),
  `value8` VARCHAR(255),
  `value9` VARCHAR(255),
  `value10` VARCHAR(255),
  `value11` VARCHAR(255),
  `value12` VARCHAR(255),
  `value13` VARCHAR(255),
  `value14` VARCHAR(255),
  `value15` VARCHAR(255),
  `value16` VARCHAR(255),
  `value17` VARCHAR(255),
  `value18` VARCHAR(255),
  `value19` VARCHAR(255),
  `value20` VARCHAR(255),
  `value21` VARCHAR(255),
  `value22` VARCHAR(255),
  `value23` VARCHAR(255),
  `value24` VARCHAR(255),
  `value25` VARCHAR(255),
  `value26` VARCHAR(255),
  `value27` VARCHAR(255),
  `value28` VARCHAR(255),
  `value29` VARCHAR(255),
  `value30` VARCHAR(255),
  `value31` VARCHAR(255),
  `value32` VARCHAR(255),
  `value33` VARCHAR(255),
  `value34` VARCHAR(255),
  `value35` VARCHAR(255),
  `value36` VARCHAR(255),
  `value37` VARCHAR(255),
  `value38` VARCHAR(255),
  `value39` VARCHAR(255),
  `value40` VARCHAR(255),
  `value41` VARCHAR(255),
  `value42` VARCHAR(255),
  `value43` VARCHAR(255),
  `value44` VARCHAR(255),
  `value45` VARCHAR(255),
  `value46` VARCHAR(255),
  `value47` VARCHAR(255),
  `value48` VARCHAR(255),
  `value49` VARCHAR(255),
  `value50` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_resource_codes_define` (
  `id` VARCHAR(64) NOT NULL,
  `name` VARCHAR(255),
  `is_confidential` VARCHAR(255),
  `max_length` VARCHAR(255),
  `sequence` INT,
  `tenant_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_scrum_sprintbacklog_version` (
  `id` VARCHAR(64) NOT NULL,
  `old_req_id` VARCHAR(255),
  `version_id` VARCHAR(255),
  `createdate` VARCHAR(255),
  `new_responsible_id` VARCHAR(255),
  `project_id` VARCHAR(255),
  `new_req_code` VARCHAR(255),
  `new_req_dir` VARCHAR(255),
  `new_req_edit_status_user_id` VARCHAR(255),
  `new_req_name` VARCHAR(255),
  `new_req_status` VARCHAR(255),
  `old_req_dir` VARCHAR(255),
  `old_req_parent_id` VARCHAR(255),
  `statuscout` VARCHAR(255),
  `new_req_edit_status` VARCHAR(255),
  `new_complete_percent` VARCHAR(255),
  `needsubmit` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_resource_roles_define` (
  `id` VARCHAR(64) NOT NULL,
  `code` VARCHAR(255),
  `description` LONGTEXT,
  `name` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `role_menu` (
  `roleid` VARCHAR(255),
  `menuid` VARCHAR(255),
  `groupid` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tested_server` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `serverip` VARCHAR(255),
  `username` VARCHAR(255),
  `password` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tm_report_queryinfo_group` (
  `tier` VARCHAR(255),
  `type` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `infogroup` VARCHAR(255),
  `name` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_category_type` (
  `id` VARCHAR(64) NOT NULL,
  `name` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_supplierremarks` (
  `id` VARCHAR(64) NOT NULL,
  `contents` LONGTEXT,
  `recorddate` VARCHAR(255),
  `remarksummary` LONGTEXT,
  `supplierid` VARCHAR(255),
  `tenantid` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_custom_report` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `dataname` VARCHAR(255),
  `datashowsql` LONGTEXT,
  `dataquerysql` LONGTEXT,
  `datadesc` LONGTEXT,
  `default1` VARCHAR(255),
  `default2` VARCHAR(255),
  `default3` VARCHAR(255),
  `default4` VARCHAR(255),
  `default5` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `attributevalue` (
  `fk_attribute_id` VARCHAR(255),
  `fk_module_id` VARCHAR(255),
  `projectid` VARCHAR(255),
  `av_moduletype` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_project_scope` (
  `id` VARCHAR(64) NOT NULL,
  `name` VARCHAR(255),
  `complete_percent` VARCHAR(255),
  `description` LONGTEXT,
  `is_complete` VARCHAR(255),
  `project_id` VARCHAR(255),
  `is_include` VARCHAR(255),
  `completepercent` VARCHAR(255),
  `iscomplete` VARCHAR(255),
  `isinclude` VARCHAR(255),
  `projectid` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `testsystemmodule` (
  `name` VARCHAR(255),
  `parentid` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `type` VARCHAR(255),
  `cycleenddate` VARCHAR(255),
  `cyclestartdate` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_role_limit` (
  `effective_ate` VARCHAR(255),
  `price_unit` VARCHAR(255),
  `role_id` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `is_plan` VARCHAR(255),
  `original_id` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  `unit_time_maximum` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_calendar_share` (
  `user_id` VARCHAR(255),
  `end_time` VARCHAR(255),
  `start_time` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_resource_codes` (
  `id` VARCHAR(64) NOT NULL,
  `code` VARCHAR(255),
  `define_id` VARCHAR(255),
  `description` LONGTEXT,
  `parent_id` VARCHAR(255),
  `sqlstatement` LONGTEXT,
  `tenant_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `actpriviousactivity` (`srcactivityid` INT NOT NULL, `taractivityid` INT NOT NULL, PRIMARY KEY (`srcactivityid`, `taractivityid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `usergroupref` (`userid` INT NOT NULL, `groupid` INT NOT NULL, PRIMARY KEY (`userid`, `groupid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `sys_menu` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255),
  `code` VARCHAR(255),
  `parent_id` VARCHAR(255),
  `type` VARCHAR(255),
  `groupid` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `user_data_condition` (
  `project_id` VARCHAR(255),
  `username` VARCHAR(255),
  `module_field` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `columns_user` (
  `projectid` VARCHAR(255),
  `sysuserid` VARCHAR(255),
  `type` VARCHAR(255),
  `attributecolumnsnumber` VARCHAR(255),
  `basecolumnsnumber` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `userlocalinfo` (
  `userid` VARCHAR(255),
  `currentip` VARCHAR(255),
  `currentport` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_supplier` (
  `id` VARCHAR(64) NOT NULL,
  `supagreement` VARCHAR(255),
  `supbodycode` VARCHAR(255),
  `supconperfax` VARCHAR(255),
  `supconpergrade` VARCHAR(255),
  `supconpertel` VARCHAR(255),
  `supcontactpersonname` VARCHAR(255),
  `supname` VARCHAR(255),
  `suptariff` VARCHAR(255),
  `createtime` VARCHAR(255),
  `tenantid` VARCHAR(255),
  `projectid` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `outconfig_table` (
  `projectid` VARCHAR(255),
  `moduletype` VARCHAR(255),
  `attributevalue` LONGTEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_sys_taskcodeunit` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `unitname` VARCHAR(255),
  `can_delete` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_annualfinance` (
  `id` VARCHAR(64) NOT NULL,
  `actvalue` LONGTEXT,
  `budvalue` LONGTEXT,
  `parent_id` VARCHAR(255),
  `annname` VARCHAR(255),
  `project_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `scenemanualcase` (
  `contant` LONGTEXT,
  `description` LONGTEXT,
  `expected_result` LONGTEXT,
  `seq` INT,
  `table_name` VARCHAR(255),
  `project_id` VARCHAR(255),
  `seq_case_id` VARCHAR(255),
  `auditor` VARCHAR(255),
  `designer` VARCHAR(255),
  `precondition` LONGTEXT,
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_svndocument` (
  `id` VARCHAR(64) NOT NULL,
  `author_id` VARCHAR(255),
  `nodename` VARCHAR(255),
  `nodetype` VARCHAR(255),
  `parent_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_resource_notes` (
  `id` VARCHAR(64) NOT NULL,
  `description` LONGTEXT,
  `resourcetime` VARCHAR(255),
  `resourceid` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_contract` (
  `id` VARCHAR(64) NOT NULL,
  `name` VARCHAR(255),
  `status` VARCHAR(255),
  `project_id` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  `url` VARCHAR(255),
  `number` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_requirements_baseline` (
  `id` VARCHAR(64) NOT NULL,
  `builder_id` VARCHAR(255),
  `createdate` VARCHAR(255),
  `name` VARCHAR(255),
  `project_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `persistensed` (`psersistenseid` INT NOT NULL, `ifpsersistensed` TINYINT, PRIMARY KEY (`psersistenseid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `role` (
  `project_id` VARCHAR(255),
  `loginname` VARCHAR(255),
  `name` VARCHAR(255),
  `logoutname` VARCHAR(255),
  `logintable` VARCHAR(255),
  `logouttable` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `requirement_case` (
  `casename` VARCHAR(255),
  `projectid` VARCHAR(255),
  `reqid` VARCHAR(255),
  `casetablename` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `plan_set` (
  `project_id` VARCHAR(255),
  `set_name` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `auto_exec_record` (
  `run_name` VARCHAR(255),
  `start_time` VARCHAR(255),
  `expect_end_time` LONGTEXT,
  `exec_ip` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tm_report_format_arguments` (
  `layout_id` VARCHAR(255),
  `argument_0` VARCHAR(255),
  `argument_1` VARCHAR(255),
  `argument_2` VARCHAR(255),
  `argument_3` VARCHAR(255),
  `argument_4` VARCHAR(255),
  `argument_x` VARCHAR(255),
  `argument_y` VARCHAR(255),
  `argument_z` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tm_report_item` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `layout_id` VARCHAR(255),
  `default_display_name` VARCHAR(255),
  `title` VARCHAR(255),
  `default1` VARCHAR(255),
  `sequence` INT,
  `indentifier_key` VARCHAR(255),
  `display_sequence` VARCHAR(255),
  `default2` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tm_report_template` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `project_id` VARCHAR(255),
  `name` VARCHAR(255),
  `scurity_policy` VARCHAR(255),
  `completeness` VARCHAR(255),
  `isactive` VARCHAR(255),
  `record_date` VARCHAR(255),
  `record_creator` VARCHAR(255),
  `description` LONGTEXT,
  `src` VARCHAR(255),
  `groupid` VARCHAR(255),
  `default1` VARCHAR(255),
  `default2` VARCHAR(255),
  `default3` VARCHAR(255),
  `default4` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_plan_status` (
  `project_id` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `status` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `cq_requirement_table` (
  `cqid` VARCHAR(255),
  `parent_id` VARCHAR(255),
  `reqname` VARCHAR(255),
  `systemname` VARCHAR(255),
  `createuser` VARCHAR(255),
  `description` LONGTEXT,
  `filepath` LONGTEXT,
  `remark` LONGTEXT,
  `requeststate` VARCHAR(255),
  `testuser` VARCHAR(255),
  `reqcode` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_funding_sources` (
  `id` VARCHAR(64) NOT NULL,
  `description` LONGTEXT,
  `name` VARCHAR(255),
  `parent_id` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_resource_code_ref` (
  `id` VARCHAR(64) NOT NULL,
  `resource_code_id` VARCHAR(255),
  `resource_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_scrum_version` (
  `project_id` VARCHAR(255),
  `code` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255),
  `wbs_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_requirements_baseline_content` (
  `baseline_id` VARCHAR(255),
  `id` VARCHAR(64) NOT NULL,
  `old_req_id` VARCHAR(255),
  `project_id` VARCHAR(255),
  `sprint_id` VARCHAR(255),
  `version_id` VARCHAR(255),
  `sprint_creatdate` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `attachment` (
  `activityid` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `history` (
  `activityid` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `appdata` (
  `workflowid` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `project` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `jbts_project_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `mail_server` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `auth` VARCHAR(255),
  `host` VARCHAR(255),
  `password` VARCHAR(255),
  `port` VARCHAR(255),
  `protocol` VARCHAR(255),
  `url` VARCHAR(255),
  `username` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_req_testitem` (
  `fk_req_id` VARCHAR(255),
  `project_id` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `auto_config` (
  `ar_time` VARCHAR(255),
  `interface_time` VARCHAR(255),
  `mr_time` VARCHAR(255),
  `reserve_time` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tm_report_queryinfo_paremeter` (
  `queryinfo_id` VARCHAR(255),
  `code` VARCHAR(255),
  `data_source_type` VARCHAR(255),
  `data_type` VARCHAR(255),
  `default_value` LONGTEXT,
  `display_name` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `required` VARCHAR(255),
  `sequence` INT,
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tm_report_queryinfo_item` (
  `queryinfo_id` VARCHAR(255),
  `default_display_name` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `indentifier_key` VARCHAR(255),
  `record_date` VARCHAR(255),
  `sequence` INT,
  `title` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `planlog` (
  `planname` VARCHAR(255),
  `project_id` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allrun_roleuser` (
  `project_id` VARCHAR(255),
  `rolename` VARCHAR(255),
  `state` VARCHAR(255),
  `username` VARCHAR(255),
  `argtype` VARCHAR(255),
  `argname` VARCHAR(255),
  `argvalue` LONGTEXT,
  `set_name` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `module_buttion_priority` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `butid` VARCHAR(255),
  `butname` VARCHAR(255),
  `remark` LONGTEXT,
  `moduleid` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `project_goal` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `plan_type` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_eps_budget_changes` (
  `change_amount` VARCHAR(255),
  `change_date` VARCHAR(255),
  `change_number` VARCHAR(255),
  `eps_id` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `is_plan` VARCHAR(255),
  `original_id` VARCHAR(255),
  `reason` LONGTEXT,
  `responsible` VARCHAR(255),
  `status` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_wbs_budget_changes` (
  `change_amount` VARCHAR(255),
  `change_date` VARCHAR(255),
  `change_number` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `is_plan` VARCHAR(255),
  `original_id` VARCHAR(255),
  `reason` LONGTEXT,
  `responsible` VARCHAR(255),
  `status` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  `wbs_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_scrum_update_history` (
  `optionper_id` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `createdate` VARCHAR(255),
  `version_id` VARCHAR(255),
  `update_field` VARCHAR(255),
  `oldvalue` LONGTEXT,
  `newvalue` LONGTEXT,
  `project_id` VARCHAR(255),
  `old_req_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_requirements` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `req_name` VARCHAR(255),
  `req_createpername` VARCHAR(255),
  `req_createtime` VARCHAR(255),
  `req_description` LONGTEXT,
  `req_edit_user_id` VARCHAR(255),
  `req_responsible_id` VARCHAR(255),
  `req_status` VARCHAR(255),
  `req_edit_status` VARCHAR(255),
  `req_edit_status_user_id` VARCHAR(255),
  `req_lastupdatetime` VARCHAR(255),
  `req_parent_id` VARCHAR(255),
  `req_code` VARCHAR(255),
  `req_complete_percent` VARCHAR(255),
  `req_dir` VARCHAR(255),
  `project_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `pm_notask_timesheet` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `normal_duration` VARCHAR(255),
  `start_date` VARCHAR(255),
  `end_date` VARCHAR(255),
  `contents` LONGTEXT,
  `status` VARCHAR(255),
  `report_user` VARCHAR(255),
  `approval_user` VARCHAR(255),
  `report_date_time` VARCHAR(255),
  `approval_time` VARCHAR(255),
  `approval_objection` VARCHAR(255),
  `report_summary` LONGTEXT,
  `project_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `group` (`groupid` INT NOT NULL, `name` VARCHAR(255), PRIMARY KEY (`groupid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allrun_requirementlog` (
  `project_id` VARCHAR(255),
  `level` VARCHAR(255),
  `rqid` INT,
  `totalcase` VARCHAR(255),
  `readycase` VARCHAR(255),
  `successcase` VARCHAR(255),
  `failedcase` VARCHAR(255),
  `checkfailedcase` VARCHAR(255),
  `checktotal` VARCHAR(255),
  `checkfailed` VARCHAR(255),
  `totalcom` VARCHAR(255),
  `readycom` VARCHAR(255),
  `successcom` VARCHAR(255),
  `failedcom` VARCHAR(255),
  `set_name` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `roleuser` (
  `project_id` VARCHAR(255),
  `username` VARCHAR(255),
  `rolename` VARCHAR(255),
  `argtype` VARCHAR(255),
  `argname` VARCHAR(255),
  `argvalue` LONGTEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

-- Tables the code names in the schemas pm and flowproduct
CREATE DATABASE IF NOT EXISTS pm DEFAULT CHARACTER SET utf8;
USE pm;
CREATE TABLE IF NOT EXISTS `pm_task` (
  `id` VARCHAR(64) NOT NULL,
  `project_id` VARCHAR(255),
  `name` VARCHAR(255),
  `expect_complete_date` LONGTEXT,
  `expect_start_date` LONGTEXT,
  `task_type` VARCHAR(255),
  `actual_start_date` VARCHAR(255),
  `original_duration` VARCHAR(255),
  `actual_complete_date` VARCHAR(255),
  `actual_duration` VARCHAR(255),
  `sequence` INT,
  `complete_status` VARCHAR(255),
  `percent_complete_num` VARCHAR(255),
  `process_percent_complete_num` VARCHAR(255),
  `parent_id` VARCHAR(255),
  `duration_percent` VARCHAR(255),
  `start_status` VARCHAR(255),
  `responsible_user` VARCHAR(255),
  `tenant_id` VARCHAR(255),
  `code` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE DATABASE IF NOT EXISTS flowproduct DEFAULT CHARACTER SET utf8;
USE flowproduct;
CREATE TABLE IF NOT EXISTS `user` (`id` VARCHAR(64) NOT NULL, `username` VARCHAR(255), `email` VARCHAR(255), `nickname` VARCHAR(255), `password` VARCHAR(255), `status` VARCHAR(255), PRIMARY KEY (`id`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
USE testcenter;

-- Seed rows the start and the jobs read. validate_flag and cloud_version_enable stay 0: the licence check stays on.
INSERT INTO tx_pklistmemo (plname, tx_index, tx_value, tx_desc, display, project_id) VALUES
('validate_flag', '0', '0', 'validate_flag', '0', '-1'),
('cloud_version_enable', '0', '0', 'cloud_version_enable', '0', '-1'),
('system_flag', '1', '1', 'system_flag', '1', '-1'),
('component_is_orderby', '0', '0', 'component_is_orderby', '0', '-1'),
('bug_hander_flag', '0', '0', 'bug_hander_flag', '0', '-1'),
('security_Flag', '0', '0', '安全测试', '0', '-1'),
('basic_configuration', '1', '1', 'mail', '', '-1'),
('basic_configuration', '2', '2', 'thread', '2', '-1'),
('case_bug_realtion', '1', '1', '是', '1', '-1'),
('case_requirement_relation', '1', '1', '是', '1', '-1'),
('user_table_access_level', '2', '2', '测试经理', '测试经理', '-1'),
('user_table_access_level', '3', '3', '测试人员', '测试人员', '-1'),
('user_table_access_level', '4', '4', '开发人员', '开发人员', '-1'),
('user_table_access_level', '5', '5', '项目经理', '项目经理', '-1'),
('user_table_access_level', '7', '7', '系统管理员', '系统管理员', '-1'),
('bug_table_status', '1', '1', '新建', '新建', '-1'),
('bug_table_status', '2', '2', '确认', '确认', '-1'),
('bug_table_status', '3', '3', '分配', '分配', '-1'),
('bug_table_status', '4', '4', '正在修改', '正在修改', '-1'),
('bug_table_status', '5', '5', '已挂起', '已挂起', '-1'),
('bug_table_status', '6', '6', '关闭', '关闭', '-1'),
('bug_table_status', '7', '7', '非缺陷', '非缺陷', '-1'),
('bug_table_status', '8', '8', '重开', '重开', '-1'),
('bug_table_severity', '1', '1', '致命', '致命', '-1'),
('bug_table_severity', '2', '2', '严重', '严重', '-1'),
('bug_table_severity', '3', '3', '一般', '一般', '-1'),
('bug_table_severity', '4', '4', '轻微', '轻微', '-1'),
('bug_table_priority', '1', '1', '高', '高', '-1'),
('bug_table_priority', '2', '2', '中', '中', '-1'),
('bug_table_priority', '3', '3', '低', '低', '-1'),
('bug_table_resolution', '1', '1', '未解决', '未解决', '-1'),
('bug_table_resolution', '2', '2', '已解决', '已解决', '-1'),
('bug_table_reproducibility', '1', '1', '总是', '总是', '-1'),
('bug_table_reproducibility', '2', '2', '有时', '有时', '-1'),
('bug_table_reproducibility', '3', '3', '无法重现', '无法重现', '-1'),
('req_state', '1', '1', '新建', '新建', '-1'),
('req_state', '2', '2', '已评审', '已评审', '-1'),
('req_priority', '1', '1', '高', '高', '-1'),
('req_priority', '2', '2', '中', '中', '-1'),
('req_priority', '3', '3', '低', '低', '-1'),
('case_run_state', '0', '0', '未执行', '未执行', '-1'),
('case_run_state', '1', '1', '通过', '通过', '-1'),
('case_run_state', '2', '2', '失败', '失败', '-1'),
('case_run_state', '3', '3', '阻塞', '阻塞', '-1'),
('mcm_run_log_casestate', '0', '0', '未执行', '未执行', '-1'),
('mcm_run_log_casestate', '1', '1', '通过', '通过', '-1'),
('mcm_run_log_casestate', '2', '2', '失败', '失败', '-1'),
('allcase_level', '1', '1', '高', '高', '-1'),
('allcase_level', '2', '2', '中', '中', '-1'),
('allcase_level', '3', '3', '低', '低', '-1'),
('comType', '1', '1', 'Java', 'Java', '-1'),
('comType', '2', '2', 'BeanShell', 'BeanShell', '-1'),
('project_test_type', '1', '1', '功能测试', '功能测试', '-1'),
('project_test_type', '2', '2', '性能测试', '性能测试', '-1'),
('project_table_status', '1', '1', '进行中', '进行中', '-1'),
('project_table_status', '2', '2', '已完成', '已完成', '-1');

INSERT INTO tx_pklist (txcode, fldname, plname, type)
SELECT DISTINCT plname, plname, plname, '1' FROM tx_pklistmemo;
-- The lists the data dictionary edits (DataDictionaryDAO.loadPriority lists type 'S'; deleteData knows these).
UPDATE tx_pklist SET type = 'S' WHERE plname IN ('bug_table_status', 'bug_table_severity', 'bug_table_priority', 'bug_table_reproducibility', 'req_state', 'req_priority', 'case_run_state', 'project_table_status');

-- Permission templates copied into each new project: 6 project manager, 2 test manager, 3 the fallback.
INSERT INTO priority_table (pk_id, project_id, priority_field, fun_group_name, remark, access_level, is_default) VALUES
(2, '-1', '', 'user_table_access_level2', '测试经理', '2', '1'),
(3, '-1', '', 'user_table_access_level2', '测试经理', '2', '1'),
(6, '-1', '', 'user_table_access_level5', '项目经理', '5', '1');

-- Mail server: a local SMTP server.
INSERT INTO mail_server (id, protocol, host, username, password, auth, port, url) VALUES
(1, 'smtp', '127.0.0.1', 'testcenter@localhost', '', 'false', '2525', ''),
(2, 'smtp', '127.0.0.1', 'advice@localhost', '', 'false', '2525', '');

-- 002 roles (tenant 1)
INSERT INTO sys_role (id, name, type, role_range, tenant_id, can_delete) VALUES
(1, '项目经理', 'ROLE', 'PROJECT', '1', '0'),
(12, 'EPS负责人', 'ROLE', 'PROJECT', '1', '0'),
(3, '默认角色组', 'DEF_GROUP', 'PROJECT', '1', '0');
-- Project members' roles in sys_user_role are the user_table_access_level values that WEB-INF/BugWorkflow/BugWorkflow_1.xml
-- names; the member lists (PickListDAO) name them through sys_role, and the planning side takes its manager role by ismanager.
INSERT INTO sys_role (id, name, type, role_range, tenant_id, can_delete, ismanager) VALUES
(4, '开发人员', 'ROLE', 'PROJECT', '1', '0', '0'),
(5, '项目经理', 'ROLE', 'PROJECT', '1', '0', '1'),
(7, '系统管理员', 'ROLE', 'PROJECT', '1', '0', '0');

-- The administrator (password 111111): user_table keeps StringUtil.encrypt(password, id), sys_user StringUtil.MD5(password + login_id).
INSERT INTO user_table (id, username, realname, access_level, enabled, current_project_id, email, password, protected, failed_login_count, login_count, lost_password_request_count, date_created, last_visit, manager) VALUES
(1, 'admin', 'admin', '7', '1', '-1', 'admin@localhost', 'maedXSblJ3J7ujiKny7E3A==', '1', '0', '0', '0', '2026-01-01 00:00:00', '2026-01-01 00:00:00', '0');
INSERT INTO sys_user (id, login_id, user_name, access_level, user_email, tenant_id, password, is_enabled, currentproject_id, can_delete) VALUES
(1, 'admin', 'admin', '7', 'admin@localhost', '1', 'okmebaijbckpjakojgoifibjapenikph', '1', '0', '0');
-- PCB standards: PCBDaoImpl.getPCBBase reads one threshold per sta_code (unboxing a missing one fails); the administrator edits sta_value.
INSERT INTO tc_pcb_standard (sta_code, sta_name, sta_value) VALUES
('funComplexity', '功能复杂度', '0'), ('bugDensity', '缺陷密度', '0'), ('caPoint', '用例/功能点比', '0'), ('caReq', '用例/需求比', '0'),
('hacaReq', '测试用例覆盖率', '0'), ('exceCase', '质量指标比', '0'), ('noCaBug', '无用例缺陷比重', '0');
-- Auto-run timing: EmailManageDAO.updateAutoCfg updates and loadAutoRunConfig reads the one auto_config row (EXTExecutorServiceImpl.countRunTime getInt's its values); the administrator sets them.
INSERT INTO auto_config (ar_time, mr_time, interface_time, reserve_time) VALUES ('0', '0', '0', '0');

-- Category types the risk and cost pages name (PmCategoryDao: '风险类型' risk categories, '其他费用类别' other cost categories), and the type of resource units, whose id ResourceDaoImpl.queryResourceUnit names.
INSERT INTO pm_category_type (id, name) VALUES ('1', '风险类型'), ('2', '其他费用类别'), ('pct_007', '资源单位');
-- Base working calendar: CanlendarManagementDaoImpl copies every new project calendar's day hours and exception days from the fixed calendar id 536bdea61c9b4bf9829c955d9cfb1cc7 (addCanlendar, selectWeekWorkTime); week_day 0 = Sunday. Without it every project calendar has 0 hours a day.
INSERT INTO pm_calendar (id, calendar_type, name, is_default, inherit_calendar, tenant_id) VALUES ('536bdea61c9b4bf9829c955d9cfb1cc7', 'GLOBALCALENDAR', '标准日历', 'YES', NULL, '1');
INSERT INTO pm_calendar_week (id, calendar_id, week_day) VALUES
('536bdea61c9b4bf9829c955d9cfb1cw0', '536bdea61c9b4bf9829c955d9cfb1cc7', 0), ('536bdea61c9b4bf9829c955d9cfb1cw1', '536bdea61c9b4bf9829c955d9cfb1cc7', 1),
('536bdea61c9b4bf9829c955d9cfb1cw2', '536bdea61c9b4bf9829c955d9cfb1cc7', 2), ('536bdea61c9b4bf9829c955d9cfb1cw3', '536bdea61c9b4bf9829c955d9cfb1cc7', 3),
('536bdea61c9b4bf9829c955d9cfb1cw4', '536bdea61c9b4bf9829c955d9cfb1cc7', 4), ('536bdea61c9b4bf9829c955d9cfb1cw5', '536bdea61c9b4bf9829c955d9cfb1cc7', 5),
('536bdea61c9b4bf9829c955d9cfb1cw6', '536bdea61c9b4bf9829c955d9cfb1cc7', 6);
INSERT INTO pm_calendar_day (id, week_id, hours) VALUES
('536bdea61c9b4bf9829c955d9cfb1cd0', '536bdea61c9b4bf9829c955d9cfb1cw0', '0'), ('536bdea61c9b4bf9829c955d9cfb1cd1', '536bdea61c9b4bf9829c955d9cfb1cw1', '8'),
('536bdea61c9b4bf9829c955d9cfb1cd2', '536bdea61c9b4bf9829c955d9cfb1cw2', '8'), ('536bdea61c9b4bf9829c955d9cfb1cd3', '536bdea61c9b4bf9829c955d9cfb1cw3', '8'),
('536bdea61c9b4bf9829c955d9cfb1cd4', '536bdea61c9b4bf9829c955d9cfb1cw4', '8'), ('536bdea61c9b4bf9829c955d9cfb1cd5', '536bdea61c9b4bf9829c955d9cfb1cw5', '8'),
('536bdea61c9b4bf9829c955d9cfb1cd6', '536bdea61c9b4bf9829c955d9cfb1cw6', '0');

-- Menu tree of the permission settings: groups (groupid 0, no parent) and their menus; type 0 the back office, type 1 a project.
INSERT INTO sys_menu (id, name, code, parent_id, type, groupid) VALUES
('1', '测试设计', 'design', NULL, '0', '0'), ('11', '需求管理', 'requirement', '1', '0', '1'), ('12', '用例管理', 'testcase', '1', '0', '1'), ('13', '测试集', 'testset', '1', '0', '1'),
('2', '测试执行', 'execute', NULL, '0', '0'), ('21', '测试计划', 'testplan', '2', '0', '2'), ('22', '自动化执行', 'autorun', '2', '0', '2'),
('3', '缺陷管理', 'bug', NULL, '0', '0'), ('31', '缺陷', 'bugmanage', '3', '0', '3'),
('4', '报表', 'report', NULL, '0', '0'), ('41', '统计报表', 'reportmanage', '4', '0', '4'),
('5', '系统管理', 'system', NULL, '0', '0'), ('51', '用户管理', 'user', '5', '0', '5'), ('52', '角色管理', 'role', '5', '0', '5'),
('6', '项目管理', 'project', NULL, '1', '0'), ('61', '项目计划', 'projectplan', '6', '1', '6'), ('62', '任务管理', 'task', '6', '1', '6'), ('63', '工时管理', 'timesheet', '6', '1', '6'),
('64', '风险管理', 'risk', '6', '1', '6'), ('65', '合同管理', 'contract', '6', '1', '6');
