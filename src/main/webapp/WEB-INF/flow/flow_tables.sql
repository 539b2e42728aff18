-- Flow module (com.fenrovex) tables in the main database testcenter.
-- The Activiti ACT_* tables are created by the engine itself (databaseSchemaUpdate=true).

-- process / task node configuration (TaskConfigurationInfoDao); task_type 0 user task, 1 process, 2 start event
CREATE TABLE IF NOT EXISTS flow_task_config (
  id varchar(64) NOT NULL,
  process_definition_key varchar(255) DEFAULT NULL,
  process_definition_id varchar(255) DEFAULT NULL,
  task_definition_key varchar(255) DEFAULT NULL,
  name varchar(255) DEFAULT NULL,
  seq int DEFAULT NULL,
  task_type int DEFAULT NULL,
  assignee_type varchar(64) DEFAULT NULL,
  assignee_value varchar(1000) DEFAULT NULL,
  assignee_value_display varchar(1000) DEFAULT NULL,
  is_require_file tinyint(1) DEFAULT NULL,
  PRIMARY KEY (id),
  KEY idx_flow_task_config_def (process_definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

-- form fields per process / task node (FormConfigurationInfoDao); options = JSON [{text,value}]
CREATE TABLE IF NOT EXISTS flow_form (
  id varchar(64) NOT NULL,
  process_definition_id varchar(255) DEFAULT NULL,
  task_definition_key varchar(255) DEFAULT NULL,
  task_type int DEFAULT NULL,
  form_id varchar(255) DEFAULT NULL,
  name varchar(255) DEFAULT NULL,
  type varchar(64) DEFAULT NULL,
  default_value varchar(1000) DEFAULT NULL,
  readable tinyint(1) DEFAULT NULL,
  writable tinyint(1) DEFAULT NULL,
  required tinyint(1) DEFAULT NULL,
  seq int DEFAULT NULL,
  options text,
  reserve text,
  PRIMARY KEY (id),
  KEY idx_flow_form_def (process_definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

-- flow attachments (FlowFileDao); path is relative to the web root
CREATE TABLE IF NOT EXISTS flow_file (
  id varchar(64) NOT NULL,
  file_name varchar(500) DEFAULT NULL,
  path varchar(1000) DEFAULT NULL,
  create_date datetime DEFAULT NULL,
  procdef_id varchar(255) DEFAULT NULL,
  procinst_id varchar(255) DEFAULT NULL,
  proc_name varchar(255) DEFAULT NULL,
  task_key varchar(255) DEFAULT NULL,
  task_name varchar(255) DEFAULT NULL,
  task_id varchar(64) DEFAULT NULL,
  us_id varchar(255) DEFAULT NULL,
  PRIMARY KEY (id),
  KEY idx_flow_file_procinst (procinst_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

-- operation log of process instances (ProcessOperationLogDao)
CREATE TABLE IF NOT EXISTS flow_operation_log (
  id varchar(64) NOT NULL,
  process_id varchar(64) DEFAULT NULL,
  user_id varchar(255) DEFAULT NULL,
  opt_date datetime DEFAULT NULL,
  content text,
  PRIMARY KEY (id),
  KEY idx_flow_operation_log_proc (process_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;
