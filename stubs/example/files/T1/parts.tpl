name
attribute[Weight]
description
