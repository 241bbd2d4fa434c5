-- A second seed of the BigQuery stand-in, for project analytics-project: one dataset with one table.
CREATE SCHEMA web;

CREATE TABLE `web`.`events` (event_id VARCHAR NOT NULL, user_agent ROW(browser VARCHAR, version BIGINT), pages VARCHAR ARRAY);
INSERT INTO `web`.`events` VALUES ('e-1', ROW('Firefox', 133), ARRAY['/home', '/pricing']);

INSERT INTO `web.INFORMATION_SCHEMA.TABLES` VALUES
    ('analytics-project', 'web', 'events', 'BASE TABLE', TIMESTAMP '2026-12-01 00:00:00', 'CREATE TABLE `analytics-project.web.events`
(
  event_id STRING NOT NULL,
  user_agent STRUCT<browser STRING, version INT64>,
  pages ARRAY<STRING>
);');

INSERT INTO `web.INFORMATION_SCHEMA.COLUMNS` VALUES
    ('analytics-project', 'web', 'events', 'event_id', 1, 'NO', 'STRING', 'NEVER', 'NO', NULL, NULL, NULL),
    ('analytics-project', 'web', 'events', 'user_agent', 2, 'YES', 'STRUCT<browser STRING, version INT64>', 'NEVER', 'NO', NULL, NULL, NULL),
    ('analytics-project', 'web', 'events', 'pages', 3, 'YES', 'ARRAY<STRING>', 'NEVER', 'NO', NULL, NULL, NULL);
