-- One project's database testcenter_<projectId>: loaded by ProjectDAO.createProjectDataBase through tc_blank.sh.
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
  `default1` LONGBLOB,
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
  `bug_new_id` VARCHAR(255),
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
CREATE TABLE IF NOT EXISTS `attributeproject` (
  `fk_attribute_id` VARCHAR(255),
  `column_seq` INT,
  `ap_moduletype` VARCHAR(255),
  `projectid` VARCHAR(255),
  `ap_order_id` INT,
  `default1` VARCHAR(255)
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
  `is_created_baseline` VARCHAR(255),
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
CREATE TABLE IF NOT EXISTS `tc_dp_req_relation` (
  `fk_id` VARCHAR(255),
  `para_name` VARCHAR(255),
  `project_id` VARCHAR(255),
  `check_mode` VARCHAR(255),
  `cols_name` VARCHAR(255),
  `type` VARCHAR(255),
  `fk_dp_id` VARCHAR(255),
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  `bind_desc` LONGTEXT,
  `req_id` VARCHAR(255),
  `req_name` VARCHAR(255),
  `scene_name` VARCHAR(255),
  `binding_date` VARCHAR(255),
  `user_name` VARCHAR(255),
  PRIMARY KEY (`pk_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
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
CREATE TABLE IF NOT EXISTS `tc_constraints_rule` (
  `fk_com_id` VARCHAR(255),
  `project_id` VARCHAR(255),
  `target_field` VARCHAR(255),
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  `description` LONGTEXT,
  `paramvalue` LONGTEXT,
  `read_only_marking` VARCHAR(255),
  `default1` VARCHAR(255),
  `check_name` VARCHAR(255),
  `check_field` VARCHAR(255),
  `con_value` LONGTEXT,
  `con_value_index` VARCHAR(255),
  `condition_field` VARCHAR(255),
  `res_value` LONGTEXT,
  `res_value_index` VARCHAR(255),
  `hascondition` VARCHAR(255),
  PRIMARY KEY (`pk_id`)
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
CREATE TABLE IF NOT EXISTS `tc_dataport` (
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255),
  `project_id` VARCHAR(255),
  `remark` LONGTEXT,
  `usetype` VARCHAR(255),
  `default1` VARCHAR(255),
  `default2` VARCHAR(255),
  PRIMARY KEY (`pk_id`)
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
CREATE TABLE IF NOT EXISTS `tc_dp_values` (
  `fk_dp_id` VARCHAR(255),
  `projectid` VARCHAR(255),
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  `is_used` VARCHAR(255),
  `row_index` INT,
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
  `value50` VARCHAR(255),
  PRIMARY KEY (`pk_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allcase_set_io_outparam` (
  `project_id` VARCHAR(255),
  `type` VARCHAR(255),
  `name` VARCHAR(255),
  `assign` VARCHAR(255),
  `value` LONGTEXT,
  `description` LONGTEXT,
  `state` VARCHAR(255),
  `set_name` VARCHAR(255),
  `sequence` INT,
  `paramfield` VARCHAR(255) INVISIBLE,
  `paramvalue` LONGTEXT INVISIBLE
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
CREATE TABLE IF NOT EXISTS `tc_dp_columns` (
  `fk_dp_id` VARCHAR(255),
  `projectid` VARCHAR(255),
  `column_seq` INT,
  `column_name` VARCHAR(255),
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  `condition` VARCHAR(255),
  `type` VARCHAR(255),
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
CREATE TABLE IF NOT EXISTS `status` (`statusid` INT NOT NULL AUTO_INCREMENT, `id` INT, `name` VARCHAR(255), `workflowid` INT, PRIMARY KEY (`statusid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `workflow` (`workflowid` INT NOT NULL, `name` VARCHAR(255), `templeteid` INT, PRIMARY KEY (`workflowid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `sw_role` (`roleid` INT NOT NULL, `name` VARCHAR(255), PRIMARY KEY (`roleid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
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
  KEY (`pk_id`)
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
CREATE TABLE IF NOT EXISTS `rtpriviousactivity` (`routeid` INT NOT NULL, `activityid` INT NOT NULL, PRIMARY KEY (`routeid`, `activityid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `mcm_case_file` (
  `file_id` VARCHAR(255),
  `file_str` VARCHAR(255),
  `server_str` VARCHAR(255),
  `case_id` VARCHAR(255)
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
CREATE TABLE IF NOT EXISTS `tc_dp_datas` (
  `fk_dp_id` VARCHAR(255),
  `headername` VARCHAR(255),
  `projectid` VARCHAR(255),
  `state` VARCHAR(255),
  `row_flag` VARCHAR(255),
  `datas` LONGTEXT,
  `mark` VARCHAR(255),
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`pk_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allrun_set_dep` (
  `project_id` VARCHAR(255),
  `case_name` VARCHAR(255),
  `depend` VARCHAR(255),
  `depend_state` VARCHAR(255),
  `set_name` VARCHAR(255),
  `runname` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `manualcomponent` (
  `seq` INT,
  `project_id` VARCHAR(255),
  `comid` VARCHAR(255),
  `name` VARCHAR(255),
  `expected_result` LONGTEXT,
  `description` LONGTEXT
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
CREATE TABLE IF NOT EXISTS `acttransitionto` (`transitionid` INT NOT NULL AUTO_INCREMENT, `activityid` INT, `target` TINYINT, `targetid` INT, PRIMARY KEY (`transitionid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `rttransitionto` (`transitionid` INT NOT NULL AUTO_INCREMENT, `routeid` INT, `target` TINYINT, `targetid` INT, PRIMARY KEY (`transitionid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_db_config` (
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  `conn_name` VARCHAR(255),
  `db_driver` VARCHAR(255),
  `db_url` VARCHAR(255),
  `user_name` VARCHAR(255),
  `user_psw` VARCHAR(255),
  PRIMARY KEY (`pk_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_dp_values_cases` (
  `fk_dp_value_id` VARCHAR(255),
  `run_caseid` VARCHAR(255),
  `fk_case_id` VARCHAR(255),
  `projectid` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `app_performance` (
  `runname` VARCHAR(255),
  `deviceid` VARCHAR(255),
  `inittime` VARCHAR(255),
  `avgcpu` VARCHAR(255),
  `avgfps` VARCHAR(255),
  `avgstorage` VARCHAR(255),
  `name` VARCHAR(255),
  `batterytemp` VARCHAR(255),
  `case_name` VARCHAR(255),
  `duration` VARCHAR(255),
  `finish` VARCHAR(255),
  `maxcpu` VARCHAR(255),
  `maxstorage` VARCHAR(255),
  `mincpu` VARCHAR(255),
  `minstorage` VARCHAR(255),
  `start` VARCHAR(255),
  `sum` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tcd_tmp_case` (
  `reqid` VARCHAR(255),
  `sceneid` VARCHAR(255),
  `userid` VARCHAR(255),
  `caseindex` VARCHAR(255),
  `isinsert` VARCHAR(255),
  `testcasename` VARCHAR(255),
  `databean` VARCHAR(255),
  `testitemid` VARCHAR(255),
  `testname` VARCHAR(255),
  `type` VARCHAR(255),
  `groupkey` VARCHAR(255),
  `rbtv_final` VARCHAR(255),
  `rbtv_tmp` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_pcb_standard` (
  `sta_value` LONGTEXT,
  `id` INT NOT NULL AUTO_INCREMENT,
  `sta_name` VARCHAR(255),
  `sta_code` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allrun_set_err` (
  `project_id` VARCHAR(255),
  `comname` VARCHAR(255),
  `exectime` VARCHAR(255),
  `msg` VARCHAR(255),
  `set_name` VARCHAR(255),
  `runname` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allrun_set_log` (
  `project_id` VARCHAR(255),
  `comname` VARCHAR(255),
  `exectime` VARCHAR(255),
  `msg` VARCHAR(255),
  `set_name` VARCHAR(255),
  `runname` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `apk` (
  `apkname` VARCHAR(255),
  `uploadtime` VARCHAR(255),
  `id` INT NOT NULL AUTO_INCREMENT,
  `packagename` VARCHAR(255),
  `versionname` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
INSERT IGNORE INTO `apk` (`id`) VALUES (1);
CREATE TABLE IF NOT EXISTS `usergroupref` (`userid` INT NOT NULL, `groupid` INT NOT NULL, PRIMARY KEY (`userid`, `groupid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_data_value` (
  `fk_items_id` VARCHAR(255),
  `items_value` LONGTEXT,
  `value_type` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_data_dict` (
  `parentid` VARCHAR(255),
  `project_id` VARCHAR(255),
  `pk_id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`pk_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `custom_field_string_table` (
  `bug_id` VARCHAR(255),
  `field_id` VARCHAR(255),
  `value` LONGTEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `requirement_case` (
  `casename` VARCHAR(255),
  `projectid` VARCHAR(255),
  `reqid` VARCHAR(255),
  `casetablename` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `mcm_case_req_scene` (
  `case_table_name` VARCHAR(255),
  `log_run_baseinfo_id` VARCHAR(255),
  `req_id` VARCHAR(255),
  `project_id` VARCHAR(255),
  `reqname` VARCHAR(255),
  `scene_id` VARCHAR(255),
  `sencename` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `apk_run` (
  `runname` VARCHAR(255),
  `finish` VARCHAR(255),
  `state` VARCHAR(255),
  `apkid` VARCHAR(255),
  `runner` VARCHAR(255),
  `start` VARCHAR(255),
  `type` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_req_scene_history` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `updateuser` VARCHAR(255),
  `updatetime` VARCHAR(255),
  `sc_name` VARCHAR(255),
  `master` VARCHAR(255),
  `rbt` VARCHAR(255),
  `complexity` VARCHAR(255),
  `file_name` VARCHAR(255),
  `scene_desc` LONGTEXT,
  `fk_scene_id` VARCHAR(255),
  `req` VARCHAR(255),
  `project_id` VARCHAR(255),
  PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_data_items` (
  `fk_dict_id` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `application_table` (
  `appdesc` LONGTEXT,
  `appgroupno` VARCHAR(255),
  `applevel` VARCHAR(255),
  `appname` VARCHAR(255),
  `appno` VARCHAR(255),
  `belong_module` VARCHAR(255),
  `flag` VARCHAR(255),
  `priorityno` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `mcm_case_log_steps_baseinfo` (
  `case_expected_result` LONGTEXT,
  `case_fact_result` LONGTEXT,
  `case_id` VARCHAR(255),
  `case_steps` LONGTEXT,
  `case_steps_seq` LONGTEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `tc_req_testitem` (
  `fk_req_id` VARCHAR(255),
  `project_id` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `apk_runlog` (
  `apkid` VARCHAR(255),
  `deviceid` VARCHAR(255),
  `endtime` VARCHAR(255),
  `starttime` VARCHAR(255),
  `state` VARCHAR(255),
  `runname` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `apk_runname` (
  `apkid` VARCHAR(255),
  `runname` VARCHAR(255),
  `key` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `cycle_case_module` (
  `cycle` VARCHAR(255),
  `case_name` VARCHAR(255),
  `table_name` VARCHAR(255),
  `project_id` VARCHAR(255),
  `run_name` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
CREATE TABLE IF NOT EXISTS `allrun_memo_caselog` (
  `case_failed` VARCHAR(255),
  `case_success` VARCHAR(255),
  `case_total` VARCHAR(255),
  `com_failed` VARCHAR(255),
  `com_success` VARCHAR(255),
  `com_total` VARCHAR(255),
  `finish` VARCHAR(255),
  `project_id` VARCHAR(255),
  `runname` VARCHAR(255)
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
CREATE TABLE IF NOT EXISTS `group` (`groupid` INT NOT NULL, `name` VARCHAR(255), PRIMARY KEY (`groupid`)) ENGINE=InnoDB DEFAULT CHARSET=utf8;
-- residual bugs of each module unit of this project (bugs live in testcenter.bug_table; closed = 6, not a bug = 7)
CREATE OR REPLACE VIEW `tc_pcb_bugleaveoverpro` AS SELECT MIN(b.`id`) AS `id`, b.`category` AS `turnname`,
  SUM(b.`status` NOT IN (6, 7)) / COUNT(b.`id`) AS `leaveoverpro`, SUM(b.`status` NOT IN (6, 7)) AS `thisturncount`,
  COUNT(b.`id`) AS `allturncount`
  FROM `testcenter`.`bug_table` b JOIN `project_table` p ON b.`project_id` = p.`id` GROUP BY b.`category`;
