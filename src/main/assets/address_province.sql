CREATE TABLE address_province (code varchar(6) primary key, name varchar(50), parentCode varchar(6));
INSERT INTO address_province (code, name, parentCode) VALUES ('110000', '北京市', '0');
INSERT INTO address_province (code, name, parentCode) VALUES ('310000', '上海市', '0');
INSERT INTO address_province (code, name, parentCode) VALUES ('330000', '浙江省', '0');
INSERT INTO address_province (code, name, parentCode) VALUES ('440000', '广东省', '0');
