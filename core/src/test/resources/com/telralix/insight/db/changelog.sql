--liquibase formatted sql

--changeset test:1
CREATE TABLE persisted_user_session (
  persisted_user_session_id VARCHAR(255) PRIMARY KEY,
  session_json CLOB
);
