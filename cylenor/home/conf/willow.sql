CREATE TABLE IF NOT EXISTS wf_participant (
    vc_uuid VARCHAR(64) PRIMARY KEY,
    vc_name VARCHAR(128),
    vc_password VARCHAR(128)
);
CREATE TABLE IF NOT EXISTS wf_case (
    vc_caseid VARCHAR(64) PRIMARY KEY,
    vc_packageid VARCHAR(64),
    vc_processid VARCHAR(64),
    vc_name VARCHAR(255),
    vc_description VARCHAR(1024),
    vc_participant VARCHAR(64),
    vc_creator VARCHAR(64),
    vc_state VARCHAR(16),
    dt_created TIMESTAMP,
    dt_expired TIMESTAMP,
    vc_postpone VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS wf_work (
    vc_workid VARCHAR(64) PRIMARY KEY,
    vc_packageid VARCHAR(64),
    vc_processid VARCHAR(64),
    vc_caseid VARCHAR(64),
    vc_activityid VARCHAR(64),
    vc_performer VARCHAR(64),
    vc_state VARCHAR(16),
    dt_dispatch TIMESTAMP
);
CREATE TABLE IF NOT EXISTS wf_path (
    vc_caseid VARCHAR(64),
    vc_from_workid VARCHAR(64),
    vc_to_workid VARCHAR(64),
    vc_batch VARCHAR(64),
    int_type INT
);
CREATE TABLE IF NOT EXISTS wf_activity_dispatch (
    vc_packageid VARCHAR(64),
    vc_processid VARCHAR(64),
    vc_caseid VARCHAR(64),
    vc_owner_processid VARCHAR(64),
    vc_activityid VARCHAR(64),
    int_batchNo INT,
    vc_disp_flag VARCHAR(8)
);
