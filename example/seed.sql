-- Seed of the BigQuery stand-in for project demo-project: datasets, their tables and data, and the
-- rows of their INFORMATION_SCHEMA views and ML models. Names are BigQuery's (backticks); column
-- types of the data tables are the store's own (ROW for STRUCT, T ARRAY for ARRAY<T>, GEOGRAPHY as WKT text).
CREATE SCHEMA sales;
CREATE SCHEMA marketing;

CREATE TABLE `sales`.`customers` (id BIGINT NOT NULL, name VARCHAR, email VARCHAR, region VARCHAR DEFAULT 'EU');
INSERT INTO `sales`.`customers` VALUES (1, 'Ada', 'ada@example.com', 'EU'), (2, 'Linus', 'linus@example.com', 'US');

CREATE TABLE `sales`.`orders` (order_id BIGINT NOT NULL, customer_id BIGINT, order_date DATE, region VARCHAR NOT NULL,
    status VARCHAR, shipping ROW(street VARCHAR, city VARCHAR), items ROW(sku VARCHAR, qty BIGINT) ARRAY,
    tags VARCHAR ARRAY, store_location VARCHAR);
INSERT INTO `sales`.`orders` VALUES
    (100, 1, DATE '2026-11-02', 'EU', 'SHIPPED', ROW('Karl Johans gate 1', 'Oslo'), ARRAY[ROW('A-1', 2), ROW('B-7', 1)], ARRAY['gift'], 'POINT(10.7522 59.9139)'),
    (101, 2, DATE '2026-11-20', 'US', 'NEW', ROW('1 Main St', 'Portland'), ARRAY[ROW('C-3', 5)], ARRAY[], NULL);

CREATE VIEW `sales`.`recent_orders` AS SELECT order_id, status FROM `sales`.`orders` WHERE order_date >= DATE '2026-11-15';

CREATE TABLE `marketing`.`campaigns` (id BIGINT NOT NULL, name VARCHAR, channels VARCHAR ARRAY);
INSERT INTO `marketing`.`campaigns` VALUES (1, 'Winter sale', ARRAY['email', 'social']);

INSERT INTO `sales.INFORMATION_SCHEMA.TABLES` VALUES
    ('demo-project', 'sales', 'customers', 'BASE TABLE', TIMESTAMP '2026-10-01 09:00:00', 'CREATE TABLE `demo-project.sales.customers`
(
  id INT64 NOT NULL,
  name STRING,
  email STRING COLLATE ''und:ci'',
  region STRING DEFAULT ''EU'',
  PRIMARY KEY (id) NOT ENFORCED
);'),
    ('demo-project', 'sales', 'orders', 'BASE TABLE', TIMESTAMP '2026-10-01 09:05:00', 'CREATE TABLE `demo-project.sales.orders`
(
  order_id INT64 NOT NULL,
  customer_id INT64,
  order_date DATE,
  region STRING NOT NULL,
  status STRING,
  shipping STRUCT<street STRING, city STRING>,
  items ARRAY<STRUCT<sku STRING, qty INT64>>,
  tags ARRAY<STRING>,
  store_location GEOGRAPHY,
  PRIMARY KEY (order_id, region) NOT ENFORCED,
  FOREIGN KEY (customer_id) REFERENCES `demo-project.sales.customers`(id) NOT ENFORCED
)
PARTITION BY order_date
CLUSTER BY region, status;'),
    ('demo-project', 'sales', 'recent_orders', 'VIEW', TIMESTAMP '2026-10-02 10:00:00', 'CREATE VIEW `demo-project.sales.recent_orders`
AS SELECT order_id, status FROM `demo-project.sales.orders` WHERE order_date >= ''2026-11-15'';');

INSERT INTO `sales.INFORMATION_SCHEMA.COLUMNS` VALUES
    ('demo-project', 'sales', 'customers', 'id', 1, 'NO', 'INT64', 'NEVER', 'NO', NULL, NULL, NULL),
    ('demo-project', 'sales', 'customers', 'name', 2, 'YES', 'STRING', 'NEVER', 'NO', NULL, NULL, NULL),
    ('demo-project', 'sales', 'customers', 'email', 3, 'YES', 'STRING', 'NEVER', 'NO', NULL, 'und:ci', NULL),
    ('demo-project', 'sales', 'customers', 'region', 4, 'YES', 'STRING', 'NEVER', 'NO', NULL, NULL, '''EU'''),
    ('demo-project', 'sales', 'orders', 'order_id', 1, 'NO', 'INT64', 'NEVER', 'NO', NULL, NULL, NULL),
    ('demo-project', 'sales', 'orders', 'customer_id', 2, 'YES', 'INT64', 'NEVER', 'NO', NULL, NULL, NULL),
    ('demo-project', 'sales', 'orders', 'order_date', 3, 'YES', 'DATE', 'NEVER', 'YES', NULL, NULL, NULL),
    ('demo-project', 'sales', 'orders', 'region', 4, 'NO', 'STRING', 'NEVER', 'NO', 1, NULL, NULL),
    ('demo-project', 'sales', 'orders', 'status', 5, 'YES', 'STRING', 'NEVER', 'NO', 2, NULL, NULL),
    ('demo-project', 'sales', 'orders', 'shipping', 6, 'YES', 'STRUCT<street STRING, city STRING>', 'NEVER', 'NO', NULL, NULL, NULL),
    ('demo-project', 'sales', 'orders', 'items', 7, 'YES', 'ARRAY<STRUCT<sku STRING, qty INT64>>', 'NEVER', 'NO', NULL, NULL, NULL),
    ('demo-project', 'sales', 'orders', 'tags', 8, 'YES', 'ARRAY<STRING>', 'NEVER', 'NO', NULL, NULL, NULL),
    ('demo-project', 'sales', 'orders', 'store_location', 9, 'YES', 'GEOGRAPHY', 'NEVER', 'NO', NULL, NULL, NULL),
    ('demo-project', 'sales', 'recent_orders', 'order_id', 1, 'YES', 'INT64', 'NEVER', 'NO', NULL, NULL, NULL),
    ('demo-project', 'sales', 'recent_orders', 'status', 2, 'YES', 'STRING', 'NEVER', 'NO', NULL, NULL, NULL);

INSERT INTO `sales.INFORMATION_SCHEMA.ROUTINES` VALUES
    ('demo-project', 'sales', 'order_total', 'demo-project', 'sales', 'order_total', 'FUNCTION', 'FLOAT64', 'SQL', 'qty * price', NULL,
     TIMESTAMP '2026-10-03 08:00:00', TIMESTAMP '2026-10-05 12:30:00', 'CREATE FUNCTION `demo-project.sales.order_total`(qty INT64, price FLOAT64) RETURNS FLOAT64 AS (qty * price);'),
    ('demo-project', 'sales', 'archive_orders', 'demo-project', 'sales', 'archive_orders', 'PROCEDURE', NULL, 'SQL',
     'BEGIN DELETE FROM sales.orders WHERE order_date < before_date; SET archived = @@row_count; END', NULL,
     TIMESTAMP '2026-10-04 08:00:00', TIMESTAMP '2026-10-04 08:00:00', 'CREATE PROCEDURE `demo-project.sales.archive_orders`(IN before_date DATE, OUT archived INT64)
BEGIN DELETE FROM sales.orders WHERE order_date < before_date; SET archived = @@row_count; END;');

INSERT INTO `sales.INFORMATION_SCHEMA.PARAMETERS` VALUES
    ('demo-project', 'sales', 'order_total', 0, NULL, 'YES', NULL, 'FLOAT64', NULL, 'NO'),
    ('demo-project', 'sales', 'order_total', 1, 'IN', 'NO', 'qty', 'INT64', NULL, 'NO'),
    ('demo-project', 'sales', 'order_total', 2, 'IN', 'NO', 'price', 'FLOAT64', NULL, 'NO'),
    ('demo-project', 'sales', 'archive_orders', 1, 'IN', 'NO', 'before_date', 'DATE', NULL, 'NO'),
    ('demo-project', 'sales', 'archive_orders', 2, 'OUT', 'NO', 'archived', 'INT64', NULL, 'NO');

INSERT INTO `sales.INFORMATION_SCHEMA.TABLE_CONSTRAINTS` VALUES
    ('demo-project', 'sales', 'customers.pk$', 'demo-project', 'sales', 'customers', 'PRIMARY KEY', 'NO', 'NO', 'NO'),
    ('demo-project', 'sales', 'orders.pk$', 'demo-project', 'sales', 'orders', 'PRIMARY KEY', 'NO', 'NO', 'NO'),
    ('demo-project', 'sales', 'orders.fk_customer', 'demo-project', 'sales', 'orders', 'FOREIGN KEY', 'NO', 'NO', 'NO');

INSERT INTO `sales.INFORMATION_SCHEMA.KEY_COLUMN_USAGE` VALUES
    ('demo-project', 'sales', 'customers.pk$', 'demo-project', 'sales', 'customers', 'id', 1, NULL),
    ('demo-project', 'sales', 'orders.pk$', 'demo-project', 'sales', 'orders', 'order_id', 1, NULL),
    ('demo-project', 'sales', 'orders.pk$', 'demo-project', 'sales', 'orders', 'region', 2, NULL),
    ('demo-project', 'sales', 'orders.fk_customer', 'demo-project', 'sales', 'orders', 'customer_id', 1, 1);

INSERT INTO `sales.INFORMATION_SCHEMA.MODELS` VALUES
    ('churn_model', 'LOGISTIC_REGRESSION', 'Predicts customers who stop ordering', TIMESTAMP '2026-09-01 10:00:00',
     TIMESTAMP '2026-11-01 10:00:00', TIMESTAMP '2027-09-01 00:00:00', 'US'),
    ('demand_forecast', 'ARIMA_PLUS', NULL, TIMESTAMP '2026-10-15 07:30:00', TIMESTAMP '2026-10-15 07:30:00', NULL, 'US');

INSERT INTO `marketing.INFORMATION_SCHEMA.TABLES` VALUES
    ('demo-project', 'marketing', 'campaigns', 'BASE TABLE', TIMESTAMP '2026-10-06 09:00:00', 'CREATE TABLE `demo-project.marketing.campaigns`
(
  id INT64 NOT NULL,
  name STRING,
  channels ARRAY<STRING>
);');

INSERT INTO `marketing.INFORMATION_SCHEMA.COLUMNS` VALUES
    ('demo-project', 'marketing', 'campaigns', 'id', 1, 'NO', 'INT64', 'NEVER', 'NO', NULL, NULL, NULL),
    ('demo-project', 'marketing', 'campaigns', 'name', 2, 'YES', 'STRING', 'NEVER', 'NO', NULL, NULL, NULL),
    ('demo-project', 'marketing', 'campaigns', 'channels', 3, 'YES', 'ARRAY<STRING>', 'NEVER', 'NO', NULL, NULL, NULL);
