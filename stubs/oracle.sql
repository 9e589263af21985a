-- Stand-in for the Oracle schema that the framework needs, on PostgreSQL: the error log that
-- LogBD writes through the procedure named by PROCEDIMIENTO_LOG in framework.properties.
-- A stored procedure here is a function; its values come in LogBD's order.
SET client_min_messages = warning;

CREATE TABLE IF NOT EXISTS framework_log (
	id_log serial PRIMARY KEY,
	fecha timestamp NOT NULL DEFAULT now(),
	modulo varchar(200),
	procedimiento varchar(200),
	tipo_mensaje varchar(4000),
	descripcion text,
	tipo_error varchar(50),
	parametros text
);

CREATE OR REPLACE FUNCTION framework_log_ins(p_modulo varchar, p_procedimiento varchar, p_tipo_mensaje varchar,
		p_descripcion varchar, p_tipo_error varchar, p_parametros varchar) RETURNS void AS $$
	INSERT INTO framework_log (modulo, procedimiento, tipo_mensaje, descripcion, tipo_error, parametros)
	VALUES (p_modulo, p_procedimiento, p_tipo_mensaje, p_descripcion, p_tipo_error, p_parametros);
$$ LANGUAGE sql;
